package net.renrira.secmail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jakarta.mail.Folder;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.internet.MimeMessage;

import org.robolectric.RuntimeEnvironment;

import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.store.MailMessage;
import net.renrira.stubs.LocalNameService;

/**
 * GreenMail for the tests: IMAPS, SMTPS and POP3S on free loopback ports, presenting the
 * stand-in certificate (trusted) and reached under the test mail domain's host names; the app's
 * accounts on it, and its end: the controller's work done, the accounts released, the servers
 * stopped.
 */
public final class TestMailServer {
    public static final String DOMAIN = LocalNameService.MAIL_DOMAIN;
    /** The password of the mailboxes the tests make. */
    public static final String PASSWORD = "secret";

    public final GreenMail greenMail;
    private final Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
    private final List<Store> stores = new ArrayList<Store>();

    public TestMailServer() {
        this(0, 0);
    }

    /**
     * imapsPort, smtpsPort: fixed ports (993 and 465 are the ones setup guesses), 0 for free ones.
     * A fixed port that another test run on this machine holds is waited for (a minute at most).
     */
    public TestMailServer(int imapsPort, int smtpsPort) {
        // GreenMail's connection threads end each TLS connection with an uncaught exception: they
        // are the test's server, not the app's threads, so the app's crash handler does not see them
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                if (!thread.getName().contains("<-") && appHandler != null) {
                    appHandler.uncaughtException(thread, e);
                }
            }
        });
        LocalNameService.point();
        LocalNameService.keyStoreFile();
        LocalNameService.trust(true);
        ServerSetup[] setups = new ServerSetup[] {
                new ServerSetup(imapsPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS),
                new ServerSetup(smtpsPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3S)};
        for (ServerSetup setup : setups) {
            setup.setServerStartupTimeout(10000);
        }
        greenMail = new GreenMail(setups);
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                greenMail.start();
                return;
            } catch (IllegalStateException taken) {
                greenMail.stop();
                if (imapsPort == 0 || System.currentTimeMillis() > end) {
                    Thread.setDefaultUncaughtExceptionHandler(appHandler);
                    throw taken;
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A URI as Provider.setUserCredentials builds it: user and password URL-encoded, then quoted by
     * the URI constructor.
     */
    private static String uri(String scheme, String email, String password, String host, int port) {
        try {
            return new URI(scheme, URLEncoder.encode(email, "UTF-8") + ":" + URLEncoder.encode(password, "UTF-8"),
                    host + "." + DOMAIN, port, null, null, null).toString();
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The account URIs as the setup screens build them (imap+ssl+://, pop3+ssl+://, smtp+ssl+://).
     */
    public String imapUri(String email, String password) {
        return uri("imap+ssl+", email, password, "imap", greenMail.getImaps().getPort());
    }

    public String pop3Uri(String email, String password) {
        return uri("pop3+ssl+", email, password, "pop", greenMail.getPop3s().getPort());
    }

    public String smtpUri(String email, String password) {
        return uri("smtp+ssl+", email, password, "smtp", greenMail.getSmtps().getPort());
    }

    /** The app's IMAP account of a mailbox on this server, saved as the account setup saves one. */
    public Account account(String email) {
        AccountManager manager = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        Account account = manager.newAccount();
        account.setEmail(email);
        account.setDescription(email);
        account.setStoreUri(imapUri(email, PASSWORD));
        account.setTransportUri(smtpUri(email, PASSWORD));
        account.setDeletePolicy(2);
        account.markSetupComplete();
        account.save(manager);
        return account;
    }

    /** Puts a mail as it is written (its own headers) into the user's inbox. */
    public static void deliver(GreenMailUser to, byte[] raw) throws Exception {
        to.deliver(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw)));
    }

    public static void deliver(GreenMailUser to, String raw) throws Exception {
        deliver(to, raw.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * What a synchronization of a folder reported: the subjects of the new and of the deleted
     * messages, the folder's total (-1 until it finished) and the failure's message.
     */
    public static class SyncListener extends MessagingListener {
        public final CountDownLatch done = new CountDownLatch(1);
        public final List<String> newMessages = new ArrayList<String>();
        public final List<String> deleted = new ArrayList<String>();
        public int total = -1;
        public String failure;

        @Override
        public void synchronizeMailboxNewMessage(Account account, String folder, MailMessage message) {
            newMessages.add(message.getSubject());
        }

        @Override
        public void messageDeleted(Account account, String folder, MailMessage message) {
            deleted.add(message.getSubject());
        }

        @Override
        public void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox,
                int numNewMessages) {
            total = totalMessagesInMailbox;
            done.countDown();
        }

        @Override
        public void synchronizeMailboxFailed(Account account, String folder, String message) {
            failure = message;
            done.countDown();
        }

        /** Waits for the sync to end, finished or failed (30 s at most). */
        public SyncListener await() throws InterruptedException {
            assertTrue("the sync did not end", done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    /** Synchronizes the account's folder with the server through the controller, as a refresh does. */
    public static SyncListener sync(Account account, String folder) throws Exception {
        SyncListener listener = new SyncListener();
        MessagingController.getInstance(RuntimeEnvironment.getApplication()).synchronizeMailbox(account, folder,
                listener, null);
        return listener.await();
    }

    public static void sync(Account account) throws Exception {
        sync(account, "INBOX");
    }

    /**
     * The names of the account's folders as the controller lists them, with refresh after bringing
     * the list from the server. The controller runs one command after the other: once it has
     * listed, the commands given before (and the server work they did) are done.
     */
    public static List<String> listFolders(Account account, boolean refresh) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> names = new ArrayList<String>();
        MessagingController.getInstance(RuntimeEnvironment.getApplication()).listFolders(account, refresh,
                new MessagingListener() {
                    @Override
                    public void listFolders(Account a, net.renrira.secmail.store.Folder[] folders) {
                        names.clear();
                        for (net.renrira.secmail.store.Folder folder : folders) {
                            names.add(folder.getName());
                        }
                    }

                    @Override
                    public void listFoldersFinished(Account a) {
                        done.countDown();
                    }
                });
        assertTrue("the folders were not listed", done.await(30, TimeUnit.SECONDS));
        return names;
    }

    /** The account's stored message of that subject in the folder. */
    public static LocalMessage local(Account account, String folder, String subject) throws Exception {
        for (LocalMessage message : account.getLocalStore().getFolder(folder).getMessages()) {
            if (subject.equals(message.getSubject())) {
                return message;
            }
        }
        throw new AssertionError("no " + subject + " in " + folder);
    }

    /** The subjects of the account's stored messages in the folder, sorted. */
    public static List<String> localSubjects(Account account, String folder) throws Exception {
        List<String> subjects = new ArrayList<String>();
        for (LocalMessage message : account.getLocalStore().getFolder(folder).getMessages()) {
            subjects.add(message.getSubject());
        }
        Collections.sort(subjects);
        return subjects;
    }

    /** A folder of a user's mailbox as the server has it, opened read-write when it exists. */
    public Folder serverFolder(String email, String name) throws Exception {
        Store store = greenMail.getImaps().createSession().getStore(ServerSetup.PROTOCOL_IMAPS);
        store.connect("127.0.0.1", greenMail.getImaps().getPort(), email, PASSWORD);
        stores.add(store);
        Folder folder = store.getFolder(name);
        if (folder.exists()) {
            folder.open(Folder.READ_WRITE);
        }
        return folder;
    }

    /**
     * The controller runs one command after the other: once it has listed the account's folders,
     * the commands given before are done; what they posted to the screens is then handled.
     */
    public static void awaitWorker(Account account) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        MessagingController.getInstance(RuntimeEnvironment.getApplication()).listFolders(account, false,
                new MessagingListener() {
                    @Override
                    public void listFoldersFinished(Account a) {
                        done.countDown();
                    }

                    @Override
                    public void listFoldersFailed(Account a, String message) {
                        done.countDown();
                    }
                });
        assertTrue("the controller's work did not end", done.await(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the controller finish the work the screens gave it (its one worker would go on into the
     * next test's application), then closes the connections the app's accounts hold, so that the
     * servers stop at once, and stops them. Their connection threads are waited for, so that their
     * end does not fall into a later test.
     */
    public void stop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account[] accounts = AccountManager.getInstance(app).getAccounts();
        try {
            // what the commands queue in turn ends in the second round
            for (int round = 0; round < 2 && accounts.length > 0; round++) {
                awaitWorker(accounts[0]);
            }
        } finally {
            for (Account account : accounts) {
                MessagingController.getInstance(app).releaseAccount(account);
            }
            for (Store store : stores) {
                store.close();
            }
            greenMail.stop();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().contains("<-")) {
                    thread.join(5000);
                }
            }
            Thread.setDefaultUncaughtExceptionHandler(appHandler);
        }
    }
}
