package net.renrira.secmail.sync.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kxml2.wap.WbxmlSerializer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.settings.check.LocalFolder;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.mime.MessageConverter;
import net.renrira.secmail.store.support.EasConstants;

/**
 * The rules of reading a Sync response: the fields of an added message, truncated bodies, and
 * deletions.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSyncParserTest {
    private static final int ADD = 7;
    private static final int CHANGE = 8;
    private static final int DELETE = 9;
    private static final int SOFT_DELETE = 0x21;
    private static final int APPLICATION_DATA = 29;
    private static final int SUBJECT = 148;
    private static final int READ = 149;
    private static final int FROM = 152;
    private static final int MIME_DATA = 182;
    private static final int MIME_TRUNCATED = 183;

    private LocalFolder folder;
    private Account account;

    @Before
    public void setUp() throws Exception {
        account = AccountManager.getInstance(RuntimeEnvironment.getApplication()).newAccount();
        folder = account.getLocalStore().getFolder("INBOX");
    }

    @Test
    public void addedMessageGetsSubjectSenderAndBody() throws Exception {
        Response response = new Response("5");
        response.start(EasConstants.SYNC_COMMANDS).start(ADD).data(EasConstants.SYNC_SERVER_ID, "1:1")
                .start(APPLICATION_DATA).data(SUBJECT, "Quarterly report").data(FROM, "Bob <bob@example.com>")
                .data(READ, "1").data(MIME_TRUNCATED, "0")
                .data(MIME_DATA, "Content-Type: text/plain\r\n\r\nFigures attached.\r\n").end().end().end();
        EmailSyncParser parser = response.parser();

        assertFalse(parser.hasMoreData());
        assertEquals("5", parser.getSyncKey());
        LocalMessage message = (LocalMessage) parser.getMessages().get(0);
        assertEquals("1:1", message.getUid());
        assertEquals("Quarterly report", message.getSubject());
        assertNull(message.getMessageId());
        assertEquals("bob@example.com", message.getFrom()[0].getAddress());
        assertTrue(message.isSet(Flag.SEEN));
        assertTrue(MessageConverter.getText(message, "text/plain").contains("Figures attached."));
    }

    @Test
    public void truncatedBodyOrMoreAvailableAskForOneMoreRound() throws Exception {
        Response response = new Response("6");
        response.start(EasConstants.SYNC_COMMANDS).start(ADD).data(EasConstants.SYNC_SERVER_ID, "1:2")
                .start(APPLICATION_DATA).data(SUBJECT, "Long").data(MIME_TRUNCATED, "1")
                .data(MIME_DATA, "Content-Type: text/plain\r\n\r\nThe first pa").end().end().end();
        EmailSyncParser parser = response.parser();

        assertTrue(parser.hasMoreData());
        assertTrue(((LocalMessage) parser.getMessages().get(0)).isSet(Flag.X_DOWNLOADED_PARTIAL));
        // the next read of the same parser has nothing left, and no truncated body
        assertFalse(parser.hasMoreData());

        Response more = new Response("7");
        more.start(EasConstants.SYNC_MORE_AVAILABLE).end();
        assertTrue(more.parser().hasMoreData());
    }

    @Test
    public void deletionsAndMissingFetchesBecomeDeletedStubs() throws Exception {
        Response response = new Response("8");
        response.start(EasConstants.SYNC_COMMANDS)
                .start(DELETE).data(EasConstants.SYNC_SERVER_ID, "1:3").end()
                .start(SOFT_DELETE).data(EasConstants.SYNC_SERVER_ID, "1:4").end()
                .start(CHANGE).data(EasConstants.SYNC_SERVER_ID, "1:5").start(APPLICATION_DATA).data(READ, "1").end().end()
                .end();
        // an element the parser does not know is skipped whole, with its children
        response.start(EasConstants.SYNC_RESPONSES).start(SOFT_DELETE).data(EasConstants.SYNC_SERVER_ID, "1:9")
                .data(EasConstants.SYNC_STATUS, "1").end()
                .start(EasConstants.SYNC_FETCH).data(EasConstants.SYNC_SERVER_ID, "1:6")
                .data(EasConstants.SYNC_STATUS, "8").end().end();
        EmailSyncParser parser = response.parser();
        parser.hasMoreData();

        List<String> deleted = new ArrayList<String>();
        List<String> seen = new ArrayList<String>();
        for (Object o : parser.getMessages()) {
            LocalMessage message = (LocalMessage) o;
            assertTrue(message.isSet(Flag.X_DELTA_ONLY));
            (message.isSet(Flag.DELETED) ? deleted : seen).add(message.getUid());
        }
        assertEquals("[1:3, 1:4, 1:6]", deleted.toString());
        assertEquals("[1:5]", seen.toString());
    }

    @Test
    public void collectionStatusIsThrown() throws Exception {
        Response response = new Response(null);
        response.data(EasConstants.SYNC_STATUS, "3");
        try {
            response.parser().hasMoreData();
            fail("status 3 read as success");
        } catch (SyncStatusException e) {
            assertEquals(3, e.status);
        }
    }

    /**
     * A Sync response of one collection, written with kxml2; the test adds to the collection.
     */
    private final class Response {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final WbxmlSerializer serializer = new WbxmlSerializer();
        private final List<Integer> open = new ArrayList<Integer>();

        Response(String syncKey) throws IOException {
            for (int page = 0; page < EasConstants.PAGE_COUNT; page++) {
                serializer.setTagTable(page, EasConstants.tagTable(page));
            }
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", null);
            start(EasConstants.SYNC).start(EasConstants.SYNC_COLLECTIONS).start(EasConstants.SYNC_COLLECTION);
            if (syncKey != null) {
                data(EasConstants.SYNC_KEY, syncKey);
            }
            data(EasConstants.SYNC_COLLECTION_ID, "1");
        }

        Response start(int tag) throws IOException {
            open.add(tag);
            serializer.startTag(null, String.valueOf(tag));
            return this;
        }

        Response data(int tag, String text) throws IOException {
            start(tag);
            serializer.text(text);
            return end();
        }

        Response end() throws IOException {
            serializer.endTag(null, String.valueOf(open.remove(open.size() - 1)));
            return this;
        }

        EmailSyncParser parser() throws IOException {
            while (!open.isEmpty()) {
                end();
            }
            serializer.endDocument();
            return new EmailSyncParser(new ByteArrayInputStream(out.toByteArray()), folder, account);
        }
    }
}
