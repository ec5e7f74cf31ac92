package net.renrira.secmail.activity.setup;

import static net.renrira.secmail.TestUi.dialog;
import static net.renrira.secmail.TestUi.follow;
import static net.renrira.secmail.TestUi.press;
import static net.renrira.secmail.TestUi.type;
import static net.renrira.secmail.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.TestUi;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.activity.ConversationListActivity;
import net.renrira.secmail.activity.SecureMailScreens;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.ConnectionSecurity;

/**
 * The settings, from the conversation list's menu: each family of screens changes a setting
 * that is then read back from the stored accounts (AccountManager) or preferences.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsTest {
    private static final String EMAIL = AccountSetupLoginTest.EMAIL;
    private static final String BOB = "bob@" + TestMailServer.DOMAIN;
    private TestMailServer server;
    private AccountManager manager;
    private Account alice;

    @Before
    public void setUp() {
        server = new TestMailServer();
        server.greenMail.setUser(EMAIL, EMAIL, "secret");
        manager = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        alice = server.account(EMAIL);
        manager.setDefaultAccount(alice);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private Account account(String email, String storeUri, String transportUri) {
        Account account = manager.newAccount();
        account.setEmail(email);
        account.setStoreUri(storeUri);
        account.setTransportUri(transportUri);
        account.markSetupComplete();
        account.save(manager);
        return account;
    }

    /** The account as stored: read again from the preferences (null once removed). */
    private Account stored(Account account) {
        Account stored = manager.getAccount(account.getUuid());
        if (stored != null) {
            manager.refreshAccount(stored);
        }
        return stored;
    }

    private static MainSetupActivity mainSettings() {
        return Robolectric.buildActivity(MainSetupActivity.class).setup().get();
    }

    /** The row of an account on a settings screen (its tag is the account's uuid). */
    private static View row(LinearLayout rows, Account account) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (account.getUuid().equals(rows.getChildAt(i).getTag())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("No row for " + account.getEmail());
    }

    @Test
    public void mainSettingsFromTheListMenu() throws Exception {
        final Account bob = server.account(BOB);
        server.greenMail.setUser(BOB, BOB, "secret");
        server.greenMail.getManagers().getImapHostManager().createMailbox(
                server.greenMail.getManagers().getUserManager().getUser(EMAIL), "Work");
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_settings);
        final MainSetupActivity main = follow(list, MainSetupActivity.class);

        // the mail check interval, for every account
        main.findViewById(R.id.settings_refresh_interval).performClick();
        DialogFragment intervals = dialog(main, "refresh_interval");
        ListView rows = (ListView) intervals.getDialog().findViewById(R.id.radioListView);
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.listRadioButton).performClick();
        waitFor(() -> "15分钟".equals(((TextView) main.findViewById(R.id.refresh_interval_text)).getText().toString()));
        assertEquals(15, stored(alice).getAutomaticCheckIntervalMinutes());
        assertEquals(15, stored(bob).getAutomaticCheckIntervalMinutes());

        // the default account
        main.findViewById(R.id.settings_default_account).performClick();
        DefaultAccountSetupActivity defaults = follow(main, DefaultAccountSetupActivity.class);
        row((LinearLayout) defaults.findViewById(R.id.account_containner), bob).performClick();
        waitFor(() -> bob.getUuid().equals(manager.getDefaultAccountUuid()));

        // the folders whose new mail is announced
        waitFor(() -> alice.getLocalStore().getFolder("Work").exists());
        main.findViewById(R.id.settings_alarm).performClick();
        MailAlarmSetupActivity alarms = follow(main, MailAlarmSetupActivity.class);
        row((LinearLayout) alarms.findViewById(R.id.settings_account_list), alice).performClick();
        SetupFoldersAlarmActivity folders = follow(alarms, SetupFoldersAlarmActivity.class);
        ListView folderRows = (ListView) folders.findViewById(R.id.folderList);
        // the inbox's fixed row
        assertTrue(((CheckBox) folderRows.getAdapter().getView(0, null, folderRows).findViewById(R.id.checkBox)).isChecked());
        int work = folders.folderNames.indexOf("Work");
        ((CheckBox) folderRows.getAdapter().getView(work, null, folderRows).findViewById(R.id.checkBox)).setChecked(true);
        // Back (the screen is not its task's root, so Back finishes it)
        folders.finish();
        assertTrue(stored(alice).getAlarmFolders().contains("Work"));
    }

    /** A mail from Bob to alice, put into her folder on the server. */
    private void deliver(String folder, String subject) throws Exception {
        server.serverFolder(EMAIL, folder).appendMessages(new Message[] {new MimeMessage(null, new ByteArrayInputStream(
                ("From: Bob <" + BOB + ">\r\nTo: " + EMAIL + "\r\nSubject: " + subject + "\r\n\r\nHello\r\n").getBytes()))});
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void newMailOfAnAlarmFolderIsNotifiedUntilItsThreadOpens() throws Exception {
        server.serverFolder(EMAIL, "Work").create(jakarta.mail.Folder.HOLDS_MESSAGES);
        TestMailServer.listFolders(alice, true);
        deliver("Work", "Report");
        TestMailServer.sync(alice, "Work");
        assertEquals(0, notifications().size());

        deliver("INBOX", "Lunch");
        TestMailServer.sync(alice, "INBOX");
        Notification posted = notifications().getNotification(alice.getAccountNumber());
        assertEquals("Bob", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lunch", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("1封新邮件", posted.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertNotNull(posted.getLargeIcon());
        // tapping it while Bob's list shows opens alice's list; opening the thread there cancels it
        server.greenMail.setUser(BOB, BOB, "secret");
        ActivityController<ConversationListActivity> shown = Robolectric.buildActivity(ConversationListActivity.class,
                new Intent().putExtra(ConversationListActivity.DEFAULT_ACCOUNT_EXTRA, server.account(BOB).getUuid())).setup();
        ConversationListActivity list = shown.newIntent(shadowOf(posted.contentIntent).getSavedIntent()).get();
        shadowOf(Looper.getMainLooper()).idle();
        SecureMailScreens.openNewestThread(list);
        assertEquals(0, notifications().size());
    }

    @Test
    public void alarmSwitchesHoldForEveryAccount() throws Exception {
        Account bob = server.account(BOB);
        MailAlarmSetupActivity alarms = Robolectric.buildActivity(MailAlarmSetupActivity.class).setup().get();
        CheckBox alarm = (CheckBox) alarms.findViewById(R.id.settings_alarm_toggle);
        assertTrue(alarm.isChecked());
        alarm.performClick();
        alarms.findViewById(R.id.settings_alarm_sound).performClick();
        assertFalse(stored(bob).isNotifyNewMail());
        assertFalse(stored(bob).getNotificationSetting().isRing());
        assertFalse(stored(alice).isNotifyNewMail());

        deliver("INBOX", "Lunch");
        TestMailServer.sync(alice, "INBOX");
        assertEquals(0, notifications().size());
    }

    @Test
    public void mailboxSettings() throws Exception {
        String carol = "carol@" + TestMailServer.DOMAIN;
        String easUri = AccountInfoLoader.createStoreUri(new AccountInfo("EAS", "eas." + TestMailServer.DOMAIN, -1,
                ConnectionSecurity.NONE, null, carol, "secret"));
        Account exchange = account(carol, easUri, easUri);
        MainSetupActivity main = mainSettings();
        LinearLayout accounts = (LinearLayout) main.findViewById(R.id.settings_account_list);
        row(accounts, alice).performClick();
        MailboxSetupActivity mailbox = follow(main, MailboxSetupActivity.class);

        mailbox.findViewById(R.id.settings_mail_nickname).performClick();
        NicknameSetupActivity nickname = follow(mailbox, NicknameSetupActivity.class);
        type(nickname, R.id.mail_nickname, "Alice A.");
        shadowOf(nickname).clickMenuItem(R.id.action_done);
        assertTrue(nickname.isFinishing());
        assertEquals("Alice A.", stored(alice).getName());

        mailbox.findViewById(R.id.settings_signature).performClick();
        PersonalSignatureSetupActivity signature = follow(mailbox, PersonalSignatureSetupActivity.class);
        type(signature, R.id.mail_personalsignature, "Sent by Alice");
        shadowOf(signature).clickMenuItem(R.id.action_done);
        assertEquals("Sent by Alice", stored(alice).getSignature());

        // the servers: an empty host is refused; SSL off takes the plain IMAP port; another host is
        // saved once its check passed
        mailbox.findViewById(R.id.settings_server_config).performClick();
        final MailboxServerSetupActivity servers = follow(mailbox, MailboxServerSetupActivity.class);
        type(servers, R.id.in_server_address, "");
        shadowOf(servers).clickMenuItem(R.id.action_done);
        assertEquals(servers.getString(R.string.setup_mailbox_server_setup_error), TestUi.toast());
        assertFalse(servers.isFinishing());
        type(servers, R.id.in_server_address, "mail." + TestMailServer.DOMAIN);
        CheckBox inSsl = (CheckBox) servers.findViewById(R.id.in_encrypt_checkbox);
        inSsl.setChecked(false);
        assertEquals("143", ((TextView) servers.findViewById(R.id.in_port)).getText().toString());
        inSsl.setChecked(true);
        type(servers, R.id.in_port, String.valueOf(server.greenMail.getImaps().getPort()));
        shadowOf(servers).clickMenuItem(R.id.action_done);
        waitFor(() -> servers.isFinishing());
        AccountInfo incoming = AccountInfoLoader.parseStoreUri(stored(alice).getStoreUri());
        assertEquals("mail." + TestMailServer.DOMAIN, incoming.host);
        assertEquals(ConnectionSecurity.SSL_TLS_REQUIRED, incoming.connectionSecurity);
        assertEquals("secret", incoming.password);

        // an Exchange mailbox: its sync window, then it is removed
        row(accounts, exchange).performClick();
        mailbox = follow(main, MailboxSetupActivity.class);
        mailbox.findViewById(R.id.settings_server_config).performClick();
        MailboxExchangeSetupActivity easSettings = follow(mailbox, MailboxExchangeSetupActivity.class);
        easSettings.optionSpinner.setSelection(4);
        shadowOf(easSettings.getMainLooper()).idle();
        shadowOf(easSettings).clickMenuItem(R.id.action_done);
        assertEquals("5", stored(exchange).getProtocolType());
        mailbox.findViewById(R.id.logout_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(mailbox.getMainLooper()).idle();
        assertNull(stored(exchange));
        assertEquals(1, manager.getAccounts().length);
    }

    @Test
    public void wrongServerPasswordIsRefusedAndTheOldSettingsKept() throws Exception {
        String before = alice.getStoreUri();
        MainSetupActivity main = mainSettings();
        row((LinearLayout) main.findViewById(R.id.settings_account_list), alice).performClick();
        MailboxSetupActivity mailbox = follow(main, MailboxSetupActivity.class);
        mailbox.findViewById(R.id.settings_server_config).performClick();
        MailboxServerSetupActivity servers = follow(mailbox, MailboxServerSetupActivity.class);
        type(servers, R.id.in_passwd, "wrong");
        shadowOf(servers).clickMenuItem(R.id.action_done);
        DialogFragment error = dialog(servers, "ErrorDialog");
        assertTrue(shadowOf((AlertDialog) error.getDialog()).getMessage().toString().startsWith("用户名或密码不正确"));
        press(error, AlertDialog.BUTTON_POSITIVE);
        assertFalse(servers.isFinishing());
        assertEquals(before, manager.getAccount(alice.getUuid()).getStoreUri());
        assertEquals(before, stored(alice).getStoreUri());
    }

    @Test
    public void feedbackIsMailedToTheApp() throws Exception {
        MainSetupActivity main = mainSettings();
        main.findViewById(R.id.settings_feedback).performClick();
        final FeedbackSetupActivity feedback = follow(main, FeedbackSetupActivity.class);
        shadowOf(feedback).clickMenuItem(R.id.action_done);
        assertEquals(feedback.getString(R.string.feed_back_descrip), TestUi.toast());
        type(feedback, R.id.setting_feedback_edit, "Works well");
        type(feedback, R.id.setting_feedack_from, "555-0100");
        shadowOf(feedback).clickMenuItem(R.id.action_done);
        waitFor(() -> server.greenMail.getReceivedMessages().length == 1);
        MimeMessage mail = server.greenMail.getReceivedMessages()[0];
        assertEquals("feedback@mail.example", mail.getAllRecipients()[0].toString());
        String text = (String) mail.getContent();
        assertTrue(text, text.contains("Works well") && text.contains("555-0100"));
        waitFor(() -> feedback.isFinishing());
    }

    @Test
    public void aboutPages() throws Exception {
        MainSetupActivity main = mainSettings();
        main.findViewById(R.id.settings_about).performClick();
        AppAboutActivity about = follow(main, AppAboutActivity.class);
        CheckBox experience = (CheckBox) about.findViewById(R.id.settings_user_experience_toggle);
        assertFalse(experience.isChecked());
        experience.performClick();
        assertTrue(manager.getPreferences().getBoolean("userExperience", false));

        about.findViewById(R.id.settings_certificate_claim).performClick();
        DisclaimerActivity disclaimer = follow(about, DisclaimerActivity.class);
        assertEquals(disclaimer.getString(R.string.disclaimer_content_ibc),
                ((TextView) disclaimer.findViewById(R.id.disclaimer_tv)).getText().toString());
        about.findViewById(R.id.settings_user_experience).performClick();
        follow(about, HelpImproveActivity.class);
    }
}
