package net.renrira.secmail.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.renrira.secmail.Account;
import net.renrira.secmail.mail.FetchItem;
import net.renrira.secmail.mail.FetchProfile;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.provider.AttachmentProvider;
import net.renrira.secmail.provider.ContactsProvider;
import net.renrira.secmail.settings.check.LocalBodyPart;
import net.renrira.secmail.settings.check.LocalFolder;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.settings.check.LocalStore;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.RecipientType;
import net.renrira.secmail.store.Multipart;
import net.renrira.secmail.store.mime.MessageConverter;
import net.renrira.secmail.store.mime.MimeBodyPart;
import net.renrira.secmail.store.mime.MimeMessage;
import net.renrira.secmail.store.mime.MimeMultipart;
import net.renrira.secmail.store.mime.TextBody;

/**
 * The local operations of MessagingController on messages stored as a sync stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingControllerTest {
    private static final String REPORT = "From: Bob <bob@example.com>\r\nTo: me@example.com\r\nSubject: Report\r\n"
            + "Date: Mon, 2 Dec 2024 10:00:00 +0000\r\nMessage-ID: <1@example.com>\r\nX-IBC-Code: 1234\r\n"
            + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b\"\r\n\r\n"
            + "--b\r\nContent-Type: text/plain; charset=utf-8\r\n\r\nSee the <numbers>\r\n"
            + "--b\r\nContent-Type: application/pdf; name=\"q4.pdf\"\r\nContent-Disposition: attachment; filename=\"q4.pdf\"\r\n"
            + "Content-Transfer-Encoding: base64\r\n\r\nJVBERi0xLjQK\r\n--b--\r\n";
    private static final String REPLY = "From: Carol <carol@example.com>\r\nTo: me@example.com\r\nSubject: Re: Report\r\n"
            + "Date: Tue, 3 Dec 2024 10:00:00 +0000\r\nMessage-ID: <2@example.com>\r\nReferences: <1@example.com>\r\n\r\nFine\r\n";
    private static final String OTHER = "From: dave@example.com\r\nTo: me@example.com\r\nSubject: Budget\r\n"
            + "Date: Wed, 4 Dec 2024 10:00:00 +0000\r\nMessage-ID: <3@example.com>\r\n\r\nPlan\r\n";

    private Application app;
    private Account account;
    private LocalStore store;
    private LocalFolder inbox;
    private MessagingController controller;
    private LocalMessage report;
    private LocalMessage reply;
    private LocalMessage other;

    private static MimeMessage mime(String text) throws Exception {
        return new MimeMessage(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AccountManager manager = AccountManager.getInstance(app);
        account = manager.newAccount();
        account.setEmail("me@example.com");
        account.setStoreUri("imap://me:pw@localhost:1");
        account.setTransportUri("smtp://me:pw@localhost:1");
        account.save(manager);
        store = account.getLocalStore();
        inbox = store.getFolder("INBOX");
        inbox.create("INBOX");
        MailMessage[] synced = {mime(REPORT), mime(REPLY), mime(OTHER)};
        for (int i = 0; i < synced.length; i++) {
            synced[i].setUid(Integer.toString(i + 1));
        }
        LocalMessage[] stored = inbox.appendMessages(synced);
        report = stored[0];
        reply = stored[1];
        other = stored[2];
        controller = MessagingController.getInstance(app);
    }

    private List<String> subjects(String folder) throws Exception {
        List<String> subjects = new ArrayList<String>();
        for (LocalMessage message : store.getFolder(folder).getMessages()) {
            subjects.add(message.getSubject());
        }
        return subjects;
    }

    @Test
    public void flagsAreSetByIdAndByThreadAndQueuedForTheServer() throws Exception {
        final List<Integer> unreadCounts = new ArrayList<Integer>();
        MessagingListener listener = new MessagingListener() {
            @Override
            public void folderStatusChanged(Account a, String folder, int unread) {
                unreadCounts.add(unread);
            }
        };
        controller.addListener(listener);
        controller.setFlag(account, Collections.singletonList(other.getId()), Flag.FLAGGED, true);
        controller.setFlagForThreads(account, Collections.singletonList(reply.getId()), Flag.SEEN, true);
        TestMailServer.listFolders(account, false);
        controller.removeListener(listener);

        assertTrue(inbox.getMessage(other.getUid()).isSet(Flag.FLAGGED));
        assertFalse(inbox.getMessage(other.getUid()).isSet(Flag.SEEN));
        assertTrue(inbox.getMessage(report.getUid()).isSet(Flag.SEEN));
        assertTrue(inbox.getMessage(reply.getUid()).isSet(Flag.SEEN));
        assertEquals(1, inbox.getUnreadMessageCount());
        assertEquals(Arrays.asList(3, 1), unreadCounts);
        List<LocalStore.PendingCommand> commands = store.getPendingCommands();
        assertEquals("setFlag", commands.get(0).command);
        assertArrayEquals(new String[] {"INBOX", "FLAGGED", "true", other.getUid()}, commands.get(0).arguments);
        assertEquals(5, commands.get(1).arguments.length);
    }

    @Test
    public void movedAndDeletedMessagesLeaveTheFolder() throws Exception {
        final CountDownLatch moved = new CountDownLatch(1);
        controller.moveMessages(account, "INBOX", Collections.singletonList(other), "Work", new MessagingListener() {
            @Override
            public void moveMessageFinished(Account a, String src, String dest) {
                moved.countDown();
            }
        });
        assertTrue(moved.await(10, TimeUnit.SECONDS));
        LocalMessage inWork = store.getFolder("Work").getMessages().get(0);
        assertEquals("Budget", inWork.getSubject());
        assertFalse(MessagingController.isMoveCapable(inWork));
        assertTrue(MessagingController.isMoveCapable(report));
        String[] move = store.getPendingCommands().get(0).arguments;
        assertArrayEquals(new String[] {"INBOX", "Work", "3", inWork.getUid()}, move);

        // outside the trash a deleted thread moves there; in the trash it is gone
        final List<String> deleted = new ArrayList<String>();
        controller.addListener(new MessagingListener() {
            @Override
            public void messageDeleted(Account a, String folder, MailMessage message) {
                deleted.add(folder + ":" + message.getSubject());
            }
        });
        controller.deleteThreadedMessages(Collections.singletonList(reply));
        TestMailServer.listFolders(account, false);
        assertEquals(Collections.emptyList(), subjects("INBOX"));
        String trash = account.getTrashFolderName();
        assertEquals(Arrays.asList("Re: Report", "Report"), subjects(trash));

        LocalMessage trashed = store.getFolder(trash).getMessages().get(0);
        String path = store.getFolder(trash).getMessageFilePath(trashed.getUid());
        controller.deleteMessages(Collections.singletonList(trashed));
        TestMailServer.listFolders(account, false);
        assertEquals(Arrays.asList("Report"), subjects(trash));
        assertFalse(new java.io.File(path).exists());
        assertEquals(Arrays.asList("INBOX:Report", "INBOX:Re: Report", trash + ":Re: Report"), deleted);
        List<LocalStore.PendingCommand> commands = store.getPendingCommands();
        assertEquals("delete", commands.get(commands.size() - 1).command);
    }

    @Test
    public void draftIsSavedReplacedAndDeleted() throws Exception {
        MimeMessage draft = new MimeMessage();
        draft.setSubject("Plan");
        draft.setBody(new TextBody("first"));
        MailMessage saved = controller.saveDraft(account, draft, -1);
        long draftId = MessagingController.getMessageId(saved);
        assertTrue(draftId != -1);
        assertFalse(MessagingController.isMoveCapable(saved));

        MimeMessage edited = new MimeMessage();
        edited.setSubject("Plan B");
        edited.setBody(new TextBody("second"));
        long newId = MessagingController.getMessageId(controller.saveDraft(account, edited, draftId));
        LocalFolder drafts = store.getFolder(account.getDraftsFolderName());
        assertEquals(Arrays.asList("Plan B"), subjects(drafts.getName()));
        assertEquals(draftId, newId);
        assertTrue(drafts.getMessages().get(0).isSet(Flag.SEEN));
        assertEquals("append", store.getPendingCommands().get(1).command);

        controller.deleteDraft(account, newId);
        assertEquals(Collections.emptyList(), subjects(drafts.getName()));

        controller.sendMessage(account, edited);
        TestMailServer.listFolders(account, false);
        assertEquals(Arrays.asList("Plan B"), subjects(account.getOutboxFolderName()));
    }

    @Test
    public void loadedMessageHasItsTextAndStoredAttachment() throws Exception {
        final CountDownLatch loaded = new CountDownLatch(1);
        final MailMessage[] result = new MailMessage[1];
        controller.loadMessageForView(account, "INBOX", report.getUid(), new MessagingListener() {
            @Override
            public void loadMessageForViewFinished(Account a, String folder, String uid, MailMessage message) {
                result[0] = message;
                loaded.countDown();
            }
        });
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        LocalMessage message = (LocalMessage) result[0];
        assertEquals("1234", message.getFirstHeader("X-IBC-Code"));
        assertEquals("See the &lt;numbers&gt;", message.getHtmlContent());
        assertTrue(message.hasAttachments());
        Multipart body = (Multipart) message.getBody();
        assertEquals(2, body.getCount());
        LocalBodyPart attachment = (LocalBodyPart) body.getBodyPart(1);
        assertNotNull(attachment.getStoredContent());
        assertEquals("attachment; filename=\"q4.pdf\"; size=9", attachment.getDisposition());
        assertEquals("application/pdf", MessageConverter.getHeaderParameter(attachment.getContentType(), null));

        InputStream in = app.getContentResolver().openInputStream(
                AttachmentProvider.getAttachmentUri(account, attachment.getAttachmentId()));
        assertEquals("%PDF-1.4\n", IOUtils.toString(in, StandardCharsets.US_ASCII));
        in.close();

        final CountDownLatch failed = new CountDownLatch(1);
        controller.loadMessageForView(account, "INBOX", "missing", new MessagingListener() {
            @Override
            public void loadMessageForViewFailed(Account a, String folder, String uid, Throwable t) {
                failed.countDown();
            }
        });
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        assertNull(inbox.getMessage("missing"));
        assertEquals("INBOX", TestMailServer.listFolders(account, false).get(0));
    }

    @Test
    public void attachmentNotDownloadedYetIsRecordedWithItsSize() throws Exception {
        MimeMessage partial = mime(OTHER);
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setBody(new TextBody("Plan attached"));
        multipart.addBodyPart(text);
        MimeBodyPart zip = new MimeBodyPart("application/zip; name=\"plan.zip\"", "base64");
        zip.setHeader("Content-Disposition", "attachment; filename=\"plan.zip\"; size=300");
        multipart.addBodyPart(zip);
        partial.setBody(multipart);
        partial.setUid("9");
        partial.setFlag(Flag.X_DOWNLOADED_PARTIAL, true);
        LocalMessage stored = inbox.appendMessages(new MailMessage[] {partial})[0];

        LocalMessage message = inbox.getMessage("9");
        assertTrue(message.isSet(Flag.X_DOWNLOADED_PARTIAL));
        FetchProfile profile = new FetchProfile();
        profile.add(FetchItem.BODY);
        inbox.fetch(new MailMessage[] {message}, profile, null);
        LocalBodyPart attachment = (LocalBodyPart) ((Multipart) message.getBody()).getBodyPart(1);
        assertNull(attachment.getStoredContent());
        assertEquals("attachment; filename=\"plan.zip\"; size=300", attachment.getDisposition());
        assertEquals(412, MessageConverter.computeFullSize(attachment, 300));
        assertEquals(message.getSize() + 412, MessageConverter.getMessageSize(message));
        assertEquals(stored.getId(), message.getId());
        try {
            app.getContentResolver().openInputStream(AttachmentProvider.getAttachmentUri(account, attachment.getAttachmentId()));
            fail();
        } catch (java.io.FileNotFoundException expected) {
        }
    }

    @Test
    public void recipientsBecomeContactsOnce() throws Exception {
        MimeMessage message = new MimeMessage();
        message.setRecipients(RecipientType.TO, Address.parse("Bob <bob@example.com>, carol@example.com"));
        message.setRecipients(RecipientType.CC, Address.parse("Bob <bob@example.com>"));
        controller.markRecipientsContacted(message);
        controller.markRecipientsContacted(message);
        Cursor c = app.getContentResolver().query(ContactsProvider.CONTENT_URI, new String[] {"name", "email"},
                null, null, null);
        List<String> contacts = new ArrayList<String>();
        while (c.moveToNext()) {
            contacts.add(c.getString(0) + "/" + c.getString(1));
        }
        c.close();
        assertEquals(Arrays.asList("Bob/bob@example.com", "carol@example.com/carol@example.com"), contacts);
    }
}
