package net.renrira.secmail.activity;

import static net.renrira.secmail.TestUi.follow;
import static net.renrira.secmail.TestUi.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.icegreen.greenmail.user.GreenMailUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jakarta.mail.Session;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import net.renrira.secmail.Account;
import net.renrira.secmail.R;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.fragment.ConversationListFragment;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.store.MailMessage;
import net.renrira.secmail.view.ContactsCompletionView;
import net.renrira.secmail.view.SingleMessageView;

/**
 * The mailbox alice@ on GreenMail, set up in the app (Mailbox), and the steps the secure-mail tests take
 * on the screens: the conversation list, a thread, compose, mail put into the mailbox, and the
 * security engine stand-in's server table.
 */
public abstract class SecureMailScreens {
    static final String ALICE = Mailbox.ALICE;
    static final String BOB = Mailbox.BOB;
    static final String CAROL = Mailbox.CAROL;

    Mailbox mailbox;
    TestMailServer server;
    GreenMailUser alice;
    Application app;
    Account account;

    @Before
    public void setUpMailbox() throws Exception {
        mailbox = new Mailbox();
        server = mailbox.server;
        alice = mailbox.alice;
        app = mailbox.app;
        account = mailbox.namedAccount();
    }

    @After
    public void stopMailbox() throws Exception {
        mailbox.stop();
    }

    void sync() throws Exception {
        TestMailServer.sync(account);
    }

    /** Puts a mail into alice's mailbox; headers go as name, value pairs. */
    void deliver(String from, String subject, String text, String... headers) throws Exception {
        jakarta.mail.internet.MimeMessage mail = new jakarta.mail.internet.MimeMessage(
                Session.getInstance(new Properties()));
        mail.setFrom(from);
        mail.setRecipients(jakarta.mail.Message.RecipientType.TO, ALICE);
        mail.setSubject(subject, "UTF-8");
        mail.setText(text, "UTF-8");
        for (int i = 0; i < headers.length; i += 2) {
            mail.setHeader(headers[i], headers[i + 1]);
        }
        mail.saveChanges();
        alice.deliver(mail);
    }

    /** Puts a mail as it is written (its own headers) into alice's mailbox. */
    void deliver(byte[] raw) throws Exception {
        TestMailServer.deliver(alice, raw);
    }

    /** The mail as it is written, headers and body. */
    static String raw(jakarta.mail.internet.MimeMessage message) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toString("UTF-8");
    }

    /** Waits for count mails received by the server, each sealed (pkcs7-mime) so that the text does not show. */
    void assertSentSealed(final int count, String text) throws Exception {
        waitFor(() -> server.greenMail.getReceivedMessages().length == count);
        for (jakarta.mail.internet.MimeMessage sent : server.greenMail.getReceivedMessages()) {
            assertTrue(sent.getContentType().startsWith("application/pkcs7-mime"));
            assertFalse(raw(sent).contains(text));
        }
    }

    /**
     * Opens a mail of alice's inbox for view as the thread does, download also opening an IBC mail,
     * and waits for it; what its decryption failed with, or null.
     */
    Throwable openForView(LocalMessage mail, boolean download) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        MessagingController.getInstance(app).loadDecryptedMessageForView(account, "INBOX", mail.getUid(),
                new MessagingListener() {
                    @Override
                    public void decryptMessageFailed(Account a, String folder, String uid, Throwable t) {
                        failure[0] = t;
                    }

                    @Override
                    public void loadMessageForViewFinished(Account a, String folder, String uid, MailMessage message) {
                        done.countDown();
                    }
                }, download);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return failure[0];
    }

    ConversationListActivity conversationList() {
        return Robolectric.buildActivity(ConversationListActivity.class,
                new Intent(app, ConversationListActivity.class)).setup().get();
    }

    /** Taps the newest conversation of the list and opens the thread it starts. */
    public static MessageListBySubject openNewestThread(final ConversationListActivity list) throws Exception {
        final ConversationListFragment fragment = (ConversationListFragment) list.getFragmentManager()
                .findFragmentById(R.id.conversation_list_container);
        // row 0 is the list's header
        waitFor("a conversation listed", () -> fragment.listView.getItemAtPosition(1) instanceof Cursor);
        fragment.listView.performItemClick(null, 1, fragment.listView.getItemIdAtPosition(1));
        return follow(list, MessageListBySubject.class);
    }

    /** The thread's expanded message (the newest), once its body shows. */
    static SingleMessageView shownMessage(MessageListBySubject thread) throws Exception {
        final View list = thread.findViewById(R.id.message_list_view);
        waitFor("the message shown", () -> ((android.view.ViewGroup) list).getChildAt(0) instanceof SingleMessageView
                && !Mailbox.shownBody((SingleMessageView) ((android.view.ViewGroup) list).getChildAt(0)).isEmpty());
        return (SingleMessageView) ((android.view.ViewGroup) list).getChildAt(0);
    }

    /** "New mail" from the list's menu, to the recipients, with a subject and a text. */
    static MessageCompose compose(ConversationListActivity list, String subject, String text, String... to)
            throws Exception {
        shadowOf(list).clickMenuItem(R.id.action_new_mail);
        MessageCompose compose = follow(list, MessageCompose.class);
        ContactsCompletionView toView = (ContactsCompletionView) compose.findViewById(R.id.to);
        for (String address : to) {
            toView.append(address);
            toView.setSelection(toView.length());
            toView.performCompletion();
        }
        ((EditText) compose.findViewById(R.id.subject)).setText(subject);
        ((EditText) compose.findViewById(R.id.message_content)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        return compose;
    }

    /** The security engine stand-in's key server table (under the parent of the files dir). */
    Properties engineServer() throws Exception {
        Properties table = new Properties();
        File file = new File(app.getFilesDir().getParentFile(), "velrolor/server.properties");
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                table.load(in);
            } finally {
                in.close();
            }
        }
        return table;
    }

    /** Waits for an entry of the key server's table (a code it has "sent"). */
    String engineValue(final String key) throws Exception {
        waitFor(key, () -> engineServer().getProperty(key) != null);
        return engineServer().getProperty(key);
    }

    /** Adds the key server's accounts: a member with its phone bound (the engine's status 1). */
    void engineMember(String email, String password) throws Exception {
        com.velrolor.SecurityEngine.addUser(app.getFilesDir().getParent(), email, password, null);
        Properties table = engineServer();
        table.setProperty(email + ".phone", "13800000001");
        OutputStream out = new FileOutputStream(new File(app.getFilesDir().getParentFile(),
                "velrolor/server.properties"));
        try {
            table.store(out, null);
        } finally {
            out.close();
        }
    }
}
