package net.renrira.secmail.controller;

import static net.renrira.secmail.TestMailServer.local;
import static net.renrira.secmail.TestMailServer.localSubjects;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jakarta.mail.Flags;
import jakarta.mail.Message;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.TestMailServer.SyncListener;
import net.renrira.secmail.provider.AttachmentProvider;
import net.renrira.secmail.settings.check.LocalBodyPart;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.Multipart;
import net.renrira.secmail.store.Part;
import net.renrira.secmail.store.RecipientType;
import net.renrira.secmail.store.mime.MimeMessage;
import net.renrira.secmail.store.mime.TextBody;

/**
 * The remote operations of MessagingController against GreenMail (IMAPS, POP3S and SMTPS on
 * loopback, reached under the test domain's host names).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MessagingControllerRemoteTest {
    private static final String DOMAIN = TestMailServer.DOMAIN;
    private static final String ALICE = "alice@" + DOMAIN;
    private static final String BOB = "bob@" + DOMAIN;
    private static final String CAROL = "carol@" + DOMAIN;

    private TestMailServer server;
    private GreenMail greenMail;
    private GreenMailUser alice;
    private Application app;
    private MessagingController controller;

    @Before
    public void setUp() {
        server = new TestMailServer();
        greenMail = server.greenMail;
        alice = greenMail.setUser(ALICE, ALICE, "secret");
        greenMail.setUser(BOB, BOB, "secret");
        greenMail.setUser(CAROL, CAROL, "secret");
        app = RuntimeEnvironment.getApplication();
        controller = MessagingController.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private Account account(boolean pop3) {
        AccountManager manager = AccountManager.getInstance(app);
        Account account = manager.newAccount();
        account.setEmail(ALICE);
        account.setStoreUri(pop3 ? server.pop3Uri(ALICE, "secret") : server.imapUri(ALICE, "secret"));
        account.setTransportUri(server.smtpUri(ALICE, "secret"));
        account.setDeletePolicy(pop3 ? 0 : 2);
        account.save(manager);
        return account;
    }

    private void deliver(String subject, String body) throws Exception {
        deliver("From: Bob <" + BOB + ">\r\nTo: " + ALICE + "\r\nSubject: " + subject + "\r\nMessage-ID: <"
                + subject.replace(' ', '.') + "@" + DOMAIN + ">\r\n\r\n" + body + "\r\n");
    }

    private void deliver(String raw) throws Exception {
        TestMailServer.deliver(alice, raw);
    }

    private static List<String> subjects(jakarta.mail.Folder folder) throws Exception {
        List<String> subjects = new ArrayList<String>();
        for (Message message : folder.getMessages()) {
            if (!message.isSet(Flags.Flag.DELETED)) {
                subjects.add(message.getSubject());
            }
        }
        Collections.sort(subjects);
        return subjects;
    }

    /** A sync of the folder through the controller, which must not have failed. */
    private static SyncListener sync(Account account, String folder) throws Exception {
        return succeeded(TestMailServer.sync(account, folder));
    }

    private static SyncListener succeeded(SyncListener sync) {
        assertNull(sync.failure);
        return sync;
    }

    @Test
    public void listsServerFoldersAndSynchronizesNewReadAndDeletedMail() throws Exception {
        Account account = account(false);
        server.serverFolder(ALICE, "Work").create(jakarta.mail.Folder.HOLDS_MESSAGES);
        deliver("one", "first");
        deliver("two", "second");
        deliver("three", "third");
        jakarta.mail.Folder inbox = server.serverFolder(ALICE, "INBOX");
        inbox.getMessages()[1].setFlag(Flags.Flag.SEEN, true);

        List<String> folders = TestMailServer.listFolders(account, true);
        assertTrue(folders.containsAll(Arrays.asList("INBOX", "Work", account.getSentFolderName())));

        SyncListener first = sync(account, "INBOX");
        assertEquals(3, first.total);
        assertEquals(Arrays.asList("three", "two", "one"), first.newMessages);
        assertTrue(local(account, "INBOX", "two").isSet(Flag.SEEN));
        assertFalse(local(account, "INBOX", "one").isSet(Flag.SEEN));
        assertEquals(2, account.newMessageCount);

        inbox.getMessages()[0].setFlag(Flags.Flag.DELETED, true);
        inbox.expunge();
        inbox.getMessages()[1].setFlag(Flags.Flag.SEEN, true);
        deliver("four", "fourth");

        SyncListener second = sync(account, "INBOX");
        assertEquals(Arrays.asList("four"), second.newMessages);
        assertEquals(Arrays.asList("one"), second.deleted);
        assertEquals(Arrays.asList("four", "three", "two"), localSubjects(account, "INBOX"));
        assertTrue(local(account, "INBOX", "three").isSet(Flag.SEEN));
    }

    @Test
    public void loadMoreBringsTheNextOlderMessages() throws Exception {
        Account account = account(false);
        for (int i = 0; i < 27; i++) {
            deliver(String.format("m%02d", i), "text");
        }
        assertEquals(25, sync(account, "INBOX").newMessages.size());
        assertFalse(localSubjects(account, "INBOX").contains("m01"));

        SyncListener more = new SyncListener();
        controller.loadMoreMessages(account, "INBOX", more);
        assertEquals(Arrays.asList("m01", "m00"), succeeded(more.await()).newMessages);
        assertEquals(2, account.moreMessageCount);
    }

    @Test
    public void largeMessageIsLoadedWholeWhenOpenedAndItsAttachmentFromTheServer() throws Exception {
        Account account = account(false);
        byte[] data = new byte[40000];
        new Random(1).nextBytes(data);
        deliver("From: " + BOB + "\r\nTo: " + ALICE + "\r\nSubject: Report\r\nMIME-Version: 1.0\r\n"
                + "Content-Type: multipart/mixed; boundary=\"b\"\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\n"
                + "See the figures\r\n--b\r\nContent-Type: application/octet-stream; name=\"q4.bin\"\r\n"
                + "Content-Disposition: attachment; filename=\"q4.bin\"\r\nContent-Transfer-Encoding: base64\r\n\r\n"
                + Base64.getMimeEncoder().encodeToString(data) + "\r\n--b--\r\n");
        sync(account, "INBOX");
        LocalMessage partial = local(account, "INBOX", "Report");
        assertTrue(partial.isSet(Flag.X_DOWNLOADED_PARTIAL));
        assertFalse(partial.hasAttachments());

        final CountDownLatch loaded = new CountDownLatch(1);
        final MailMessage[] shown = new MailMessage[1];
        controller.loadMessageForViewRemote(account, "INBOX", partial.getUid(), new MessagingListener() {
            @Override
            public void loadMessageForViewFinished(Account a, String folder, String uid, MailMessage message) {
                shown[0] = message;
                loaded.countDown();
            }
        });
        assertTrue(loaded.await(30, TimeUnit.SECONDS));
        LocalMessage message = (LocalMessage) shown[0];
        assertTrue(message.isSet(Flag.X_DOWNLOADED_FULL));
        assertTrue(message.getHtmlContent().contains("See the figures"));
        Part attachment = ((Multipart) message.getBody()).getBodyPart(1);
        LocalBodyPart part = (LocalBodyPart) attachment;

        // as if it had not been downloaded: it comes from the server again
        ((File) part.getStoredContent()).delete();
        final CountDownLatch attached = new CountDownLatch(1);
        controller.loadAttachment(account, message, part, new Object[] {true, null}, new MessagingListener() {
            @Override
            public void loadAttachmentFinished(Account a, MailMessage m, Part p, Object tag) {
                attached.countDown();
            }
        }, "q4.bin");
        assertTrue(attached.await(30, TimeUnit.SECONDS));
        try (InputStream in = app.getContentResolver().openInputStream(
                AttachmentProvider.getAttachmentUri(account, part.getAttachmentId()))) {
            assertArrayEquals(data, IOUtils.toByteArray(in));
        }
    }

    @Test
    public void sentMailReachesTheRecipientsWithoutBccAndTheSentFolder() throws Exception {
        Account account = account(false);
        MimeMessage message = new MimeMessage();
        message.setFrom(new Address(ALICE, "Alice"));
        message.setRecipients(RecipientType.TO, new Address[] {new Address(BOB, "Bob")});
        message.setRecipients(RecipientType.BCC, new Address[] {new Address(CAROL, null)});
        message.setSubject("Lunch");
        message.setBody(new TextBody("At noon?"));
        message.saveChanges();
        final CountDownLatch sent = new CountDownLatch(1);
        controller.addListener(new MessagingListener() {
            @Override
            public void sendPendingMessagesCompleted(Account a) {
                sent.countDown();
            }
        });
        controller.sendMessage(account, message);
        assertTrue(sent.await(30, TimeUnit.SECONDS));

        Message received = server.serverFolder(BOB, "INBOX").getMessages()[0];
        assertEquals("Lunch", received.getSubject());
        assertNull(received.getHeader("Bcc"));
        assertEquals(Arrays.asList("Lunch"), subjects(server.serverFolder(CAROL, "INBOX")));
        assertEquals(Arrays.asList("Lunch"), subjects(server.serverFolder(ALICE, account.getSentFolderName())));
        assertTrue(MessagingController.isMoveCapable(local(account, account.getSentFolderName(), "Lunch")));
        assertTrue(account.getLocalStore().getFolder(account.getOutboxFolderName()).getMessages().isEmpty());
    }

    @Test
    public void flagMoveAndDeleteReachTheServer() throws Exception {
        Account account = account(false);
        server.serverFolder(ALICE, "Work").create(jakarta.mail.Folder.HOLDS_MESSAGES);
        deliver("keep", "a");
        deliver("file", "b");
        deliver("drop", "c");
        TestMailServer.listFolders(account, true);
        sync(account, "INBOX");

        controller.setFlag(account, Arrays.asList(local(account, "INBOX", "keep").getId()), Flag.FLAGGED, true);
        controller.moveMessages(account, "INBOX", Arrays.asList(local(account, "INBOX", "file")), "Work", null);
        controller.deleteMessages(Arrays.asList(local(account, "INBOX", "drop")));
        TestMailServer.listFolders(account, false);

        jakarta.mail.Folder inbox = server.serverFolder(ALICE, "INBOX");
        assertEquals(Arrays.asList("keep"), subjects(inbox));
        assertTrue(inbox.getMessages()[0].isSet(Flags.Flag.FLAGGED));
        assertEquals(Arrays.asList("file"), subjects(server.serverFolder(ALICE, "Work")));
        assertEquals(Arrays.asList("drop"), subjects(server.serverFolder(ALICE, account.getTrashFolderName())));
        assertTrue(MessagingController.isMoveCapable(local(account, "Work", "file")));

        controller.deleteMessages(Arrays.asList(local(account, account.getTrashFolderName(), "drop")));
        TestMailServer.listFolders(account, false);
        assertEquals(Collections.emptyList(), subjects(server.serverFolder(ALICE, account.getTrashFolderName())));
    }

    @Test
    public void pop3SyncKeepsLocallyDeletedMailAway() throws Exception {
        Account account = account(true);
        deliver("one", "first");
        deliver("two", "second");
        SyncListener first = sync(account, "INBOX");
        assertEquals(Arrays.asList("two", "one"), first.newMessages);
        assertTrue(local(account, "INBOX", "one").isSet(Flag.X_DOWNLOADED_FULL));

        controller.deleteMessages(Arrays.asList(local(account, "INBOX", "one")));
        deliver("three", "third");
        SyncListener second = sync(account, "INBOX");
        assertEquals(Arrays.asList("three"), second.newMessages);
        assertEquals(Arrays.asList("three", "two"), localSubjects(account, "INBOX"));
        assertEquals(3, second.total);
    }
}
