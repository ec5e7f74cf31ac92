package net.renrira.secmail.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.icegreen.greenmail.user.GreenMailUser;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.fragment.ConversationListFragment;
import net.renrira.secmail.view.ContactsCompletionView;
import net.renrira.secmail.view.SingleMessageView;

/**
 * The mailbox alice@ on GreenMail, set up in the app, and the steps the secure-mail tests take on
 * the screens: the conversation list, a thread, compose, dialogs found by their tags, toasts,
 * mail put into the mailbox, and the security engine stand-in's server table.
 */
public abstract class SecureMailScreens {
    static final String ALICE = "alice@" + TestMailServer.DOMAIN;
    static final String BOB = "bob@" + TestMailServer.DOMAIN;

    /**
     * The app with the setting "cryptoMode" on IBC, as it reads it at its start (the mode is kept
     * in a static field, so a test run after one in S/MIME mode must set it again).
     */
    public static class IbcModeApp extends Secmail {
        @Override
        public void onCreate() {
            AccountManager.getInstance(this).getPreferences().edit().putString("cryptoMode", "ibc").commit();
            super.onCreate();
        }
    }

    TestMailServer server;
    GreenMailUser alice;
    Application app;
    Account account;

    @Before
    public void setUpMailbox() throws Exception {
        server = new TestMailServer();
        alice = server.greenMail.setUser(ALICE, ALICE, "secret");
        server.greenMail.setUser(BOB, BOB, "secret");
        app = RuntimeEnvironment.getApplication();
        AccountManager manager = AccountManager.getInstance(app);
        account = manager.newAccount();
        account.setEmail(ALICE);
        account.setName("Alice");
        account.setStoreUri(server.imapUri(ALICE, "secret"));
        account.setTransportUri(server.smtpUri(ALICE, "secret"));
        account.save(manager);
        ShadowToast.reset();
    }

    @After
    public void stopMailbox() throws Exception {
        MessagingController.getInstance(app).releaseAccount(account);
        server.stop();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Runs the main looper until the condition holds (the app's tasks and syncs run on their own
     * threads); 30 s at most.
     */
    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    static DialogFragment dialog(final Activity activity, final String tag) throws Exception {
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    static void type(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.getDialog().findViewById(id)).setText(text);
    }

    static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickPositive(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last ToastHelper toast, or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textViewInfo)).getText().toString();
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(toast()));
    }

    void sync() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        MessagingController.getInstance(app).synchronizeMailbox(account, "INBOX", new MessagingListener() {
            @Override
            public void synchronizeMailboxFinished(Account a, String folder, int total, int newMessages) {
                done.countDown();
            }

            @Override
            public void synchronizeMailboxFailed(Account a, String folder, String message) {
                done.countDown();
            }
        }, null);
        assertTrue(done.await(30, TimeUnit.SECONDS));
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
        alice.deliver(new jakarta.mail.internet.MimeMessage(Session.getInstance(new Properties()),
                new java.io.ByteArrayInputStream(raw)));
    }

    ConversationListActivity conversationList() {
        return Robolectric.buildActivity(ConversationListActivity.class,
                new Intent(app, ConversationListActivity.class)).setup().get();
    }

    /** Taps the newest conversation of the list and opens the thread it starts. */
    static MessageListBySubject openNewestThread(final ConversationListActivity list) throws Exception {
        final ConversationListFragment fragment = (ConversationListFragment) list.getFragmentManager()
                .findFragmentById(R.id.conversation_list_container);
        waitFor(() -> fragment.listView.getCount() > 1);
        fragment.listView.performItemClick(null, 1, fragment.listView.getItemIdAtPosition(1));
        Intent thread = shadowOf(list).getNextStartedActivity();
        assertNotNull(thread);
        return Robolectric.buildActivity(MessageListBySubject.class, thread).setup().get();
    }

    /** The thread's expanded message (the newest). */
    static SingleMessageView shownMessage(MessageListBySubject thread) throws Exception {
        final View list = thread.findViewById(R.id.message_list_view);
        waitFor(() -> ((android.view.ViewGroup) list).getChildAt(0) instanceof SingleMessageView);
        return (SingleMessageView) ((android.view.ViewGroup) list).getChildAt(0);
    }

    /** The HTML the message's web view shows last. */
    static String shownBody(SingleMessageView message) {
        WebView web = (WebView) message.findViewById(R.id.messageContentView);
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** "New mail" from the list's menu, to the recipients, with a subject and a text. */
    static MessageCompose compose(ConversationListActivity list, String subject, String text, String... to) {
        shadowOf(list).clickMenuItem(R.id.action_new_mail);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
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
        waitFor(() -> engineServer().getProperty(key) != null);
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
