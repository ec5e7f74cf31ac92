package net.renrira.secmail.settings.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.TestMailServer.SyncListener;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.mail.FetchItem;
import net.renrira.secmail.mail.FetchProfile;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.AuthenticationException;
import net.renrira.secmail.store.ConnectionSecurity;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.store.RecipientType;
import net.renrira.secmail.store.mime.MessageConverter;
import net.renrira.secmail.store.mime.MimeMessage;
import net.renrira.secmail.store.mime.TextBody;
import net.renrira.stubs.EasServer;
import net.renrira.stubs.LocalNameService;

/**
 * An Exchange ActiveSync account through MessagingController, against the EAS stand-in: the
 * server check, the folder list, mailbox sync (several rounds, a truncated message fetched whole,
 * deletes both ways) and sending.
 */
@RunWith(RobolectricTestRunner.class)
public class EasAccountTest {
    private static final String ALICE = "alice@" + LocalNameService.MAIL_DOMAIN;

    private EasServer server;
    private Application app;
    private MessagingController controller;
    private Account account;

    @Before
    public void setUp() throws Exception {
        LocalNameService.point();
        server = new EasServer(ALICE, "secret");
        app = RuntimeEnvironment.getApplication();
        controller = MessagingController.getInstance(app);
        account = account("secret");
    }

    @After
    public void tearDown() {
        controller.releaseAccount(account);
        server.stop();
    }

    /**
     * An account as setup makes one for Exchange: an eas URI, mail of the last week, deletes on
     * the server.
     */
    private Account account(String password) {
        AccountManager manager = AccountManager.getInstance(app);
        Account account = manager.newAccount();
        account.setEmail(ALICE);
        String uri = AccountInfoLoader.createStoreUri(new AccountInfo("EAS", "eas." + LocalNameService.MAIL_DOMAIN,
                server.getPort(), ConnectionSecurity.NONE, null, ALICE, password));
        account.setStoreUri(uri);
        account.setTransportUri(uri);
        account.setProtocolType("3");
        account.setDeletePolicy(2);
        account.save(manager);
        return account;
    }

    private String deliver(String subject, String body) {
        String date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date());
        return server.addMail(EasServer.INBOX, ("From: Bob <bob@" + LocalNameService.MAIL_DOMAIN + ">\r\nTo: " + ALICE
                + "\r\nSubject: " + subject + "\r\nDate: " + date + "\r\n\r\n" + body + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void checksListsFoldersAndSynchronizesNewAndDeletedMail() throws Exception {
        account.getAccountInfoLoader().checkSettings();
        server.windowSize = 2;
        deliver("one", "first");
        String two = deliver("two", "second");
        deliver("three", "third");
        char[] large = new char[150000];
        Arrays.fill(large, 'x');
        deliver("large", new String(large));

        List<String> folders = TestMailServer.listFolders(account, true);
        assertTrue(folders.containsAll(Arrays.asList(account.getInboxFolderName(), account.getSentFolderName(),
                account.getTrashFolderName())));
        assertFalse(folders.contains("Calendar"));

        SyncListener first = TestMailServer.sync(account, account.getInboxFolderName());
        assertEquals(null, first.failure);
        assertEquals(Arrays.asList("large", "one", "three", "two"), sorted(first.newMessages));
        // more than a Sync's 100 KB: it came truncated and was fetched whole
        LocalFolder inbox = account.getLocalStore().getFolder(account.getInboxFolderName());
        LocalMessage whole = TestMailServer.local(account, account.getInboxFolderName(), "large");
        assertTrue(whole.isSet(Flag.X_DOWNLOADED_FULL));
        FetchProfile profile = new FetchProfile();
        profile.add(FetchItem.BODY);
        inbox.fetch(new MailMessage[] {whole}, profile, null);
        assertTrue(MessageConverter.getText(whole, "text/plain").startsWith(new String(large)));

        server.deleteMail(EasServer.INBOX, two);
        deliver("four", "fourth");
        SyncListener second = TestMailServer.sync(account, account.getInboxFolderName());
        assertEquals(Arrays.asList("four"), second.newMessages);
        assertEquals(Arrays.asList("two"), second.deleted);

        // deleted here, then on the server, which keeps it in its deleted items
        controller.deleteMessages(Arrays.asList(inbox.getMessages().get(0)));
        TestMailServer.sync(account, account.getInboxFolderName());
        assertEquals(3, server.count(EasServer.INBOX));
        assertEquals(1, server.count("3"));
        assertEquals(3, TestMailServer.localSubjects(account, account.getInboxFolderName()).size());
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<String>(list);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void sendsThroughTheServerWhichKeepsTheSentCopy() throws Exception {
        MimeMessage message = new MimeMessage();
        message.setFrom(new Address(ALICE, "Alice"));
        message.setRecipients(RecipientType.TO, new Address[] {new Address("carol@" + LocalNameService.MAIL_DOMAIN, null)});
        message.setSubject("report");
        message.setBody(new TextBody("here it is"));
        controller.sendMessage(account, message);
        final CountDownLatch sent = new CountDownLatch(1);
        controller.sendPendingMessages(account, new MessagingListener() {
            @Override
            public void sendPendingMessagesCompleted(Account a) {
                sent.countDown();
            }
        });
        assertTrue(sent.await(30, TimeUnit.SECONDS));

        assertEquals(1, server.sent.size());
        assertTrue(new String(server.sent.get(0), StandardCharsets.UTF_8).contains("Subject: report"));
        assertEquals(0, account.getLocalStore().getFolder(account.getOutboxFolderName()).getMessages().size());
        TestMailServer.sync(account, account.getSentFolderName());
        List<LocalMessage> copies = account.getLocalStore().getFolder(account.getSentFolderName()).getMessages();
        assertEquals(1, copies.size());
        assertFalse(copies.get(0).getUid().startsWith(LocalStore.LOCAL_UID_PREFIX));
    }

    @Test
    public void wrongPasswordFailsTheCheckAndTheSync() throws Exception {
        deliver("one", "first");
        account = account("wrong");
        try {
            account.getAccountInfoLoader().checkSettings();
            fail("EAS login with a wrong password");
        } catch (AuthenticationException expected) {
        }
        SyncListener listener = TestMailServer.sync(account, account.getInboxFolderName());
        assertNotNull(listener.failure);
        assertEquals(0, TestMailServer.localSubjects(account, account.getInboxFolderName()).size());
    }
}
