package net.renrira.secmail.activity.setup;

import static net.renrira.secmail.TestUi.dialog;
import static net.renrira.secmail.TestUi.follow;
import static net.renrira.secmail.TestUi.nextStarted;
import static net.renrira.secmail.TestUi.press;
import static net.renrira.secmail.TestUi.type;
import static net.renrira.secmail.TestUi.waitFor;
import net.renrira.secmail.TestUi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.activity.ConversationListActivity;
import net.renrira.secmail.store.Folder;
import net.renrira.stubs.LocalNameService;

/**
 * Automatic account setup on AccountSetupLogin against GreenMail on the ports setup guesses
 * (993, 465): the guessed and the listed (res/xml/providers) servers, the untrusted certificate,
 * the wrong password and the check code after five, a server that refuses the connection (on to the
 * provider's next one), a server that is none (on to the manual setup),
 * and what is refused before any server check.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountSetupLoginTest {
    static final String EMAIL = "alice@" + TestMailServer.DOMAIN;
    private TestMailServer server;

    @Before
    public void setUp() {
        Secmail.authFailedCount = 0;
        server = new TestMailServer(993, 465);
        server.greenMail.setUser(EMAIL, EMAIL, "secret");
    }

    @After
    public void tearDown() throws Exception {
        LocalNameService.trust(true);
        if (server != null) {
            server.stop();
        }
    }

    static AccountSetupLogin login(String email, String password) {
        AccountSetupLogin login = Robolectric.buildActivity(AccountSetupLogin.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountSetupLogin.class)).setup().get();
        type(login, R.id.emailAddress, email);
        type(login, R.id.emailPassword, password);
        return login;
    }

    private static List<String> folders(Account account) throws Exception {
        List<String> names = new ArrayList<String>();
        for (Folder folder : account.getLocalStore().getPersonalNamespaces(false)) {
            names.add(folder.getName());
        }
        return names;
    }

    @Test
    public void newUserAddsAnAccountFromGuessedServers() throws Exception {
        ConversationListActivity start = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        AccountSetupLogin login = follow(start, AccountSetupLogin.class);
        type(login, R.id.emailAddress, EMAIL);
        type(login, R.id.emailPassword, "secret");
        login.findViewById(R.id.next).performClick();

        Intent opened = nextStarted(login);
        assertEquals(ConversationListActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(login.isFinishing());
        Account[] accounts = AccountManager.getInstance(login).getAccounts();
        assertEquals(1, accounts.length);
        final Account account = accounts[0];
        assertTrue(account.isAvailable());
        assertEquals(EMAIL, account.getDescription());
        assertTrue(account.getStoreUri(), account.getStoreUri().startsWith("imap+ssl+://"));
        assertTrue(account.getStoreUri(), account.getStoreUri().endsWith("@imap." + TestMailServer.DOMAIN));
        assertTrue(account.getTransportUri(), account.getTransportUri().endsWith("@smtp." + TestMailServer.DOMAIN));
        waitFor(() -> folders(account).contains("INBOX"));
        ConversationListActivity list = TestUi.open(opened);
        assertFalse(list.isFinishing());
    }

    @Test
    public void listedProviderWithAnUntrustedCertificateIsCheckedOnceTheUserAcceptsIt() throws Exception {
        String qq = "bob@qq.com";
        LocalNameService.point("imap.qq.com", "smtp.qq.com");
        server.greenMail.setUser(qq, qq, "secret");
        LocalNameService.trust(false);
        AccountSetupLogin login = login(qq, "secret");
        login.findViewById(R.id.next).performClick();
        DialogFragment prompt = dialog(login, "AcceptKeyDialog");
        // the prompt names the hosts the server's certificate is for
        assertTrue(shadowOf((AlertDialog) prompt.getDialog()).getMessage().toString()
                .contains("*." + LocalNameService.MAIL_DOMAIN));
        press(prompt, AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> login.getFragmentManager().findFragmentByTag(AccountCheckSettingsFragment.TAG) == null);
        assertEquals(0, AccountManager.getInstance(login).getAccounts().length);

        login.findViewById(R.id.next).performClick();
        press(dialog(login, "AcceptKeyDialog"), AlertDialog.BUTTON_POSITIVE);
        // the outgoing server presents its certificate in turn
        press(dialog(login, "AcceptKeyDialog"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(ConversationListActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        Account account = AccountManager.getInstance(login).findAccountByEmail(qq);
        assertTrue(account.getStoreUri(), account.getStoreUri().startsWith("imap+ssl+://"));
        assertTrue(account.getStoreUri(), account.getStoreUri().endsWith("@imap.qq.com"));
        assertEquals(login.getString(R.string.qq_special_mailbox_name_sent), account.getSentFolderName());
    }

    @Test
    public void refusedFirstServerGoesOnToTheNextServer() throws Exception {
        // 163.com lists IMAP, then POP3: nothing listens on the IMAP port 993, POP3S on 995
        server.stop();
        server = new TestMailServer(0, 465);
        GreenMail pop3 = new GreenMail(new ServerSetup(995, "127.0.0.1", ServerSetup.PROTOCOL_POP3S));
        pop3.start();
        String user = "li.lei@163.com";
        LocalNameService.point("imap.163.com", "pop.163.com", "smtp.163.com");
        pop3.setUser(user, user, "secret");
        server.greenMail.setUser(user, user, "secret");
        // the stand-in certificate does not name these hosts: accepted at the prompt
        LocalNameService.trust(false);
        try {
            AccountSetupLogin login = login(user, "secret");
            login.findViewById(R.id.next).performClick();
            DialogFragment refused = dialog(login, "ErrorDialog");
            assertFalse(shadowOf((AlertDialog) refused.getDialog()).getMessage().toString()
                    .equals(login.getString(R.string.account_setup_failed_dlg_server_network_error_short)));
            press(refused, AlertDialog.BUTTON_POSITIVE);
            press(dialog(login, "AcceptKeyDialog"), AlertDialog.BUTTON_POSITIVE);
            press(dialog(login, "AcceptKeyDialog"), AlertDialog.BUTTON_POSITIVE);
            assertEquals(ConversationListActivity.class.getName(), nextStarted(login).getComponent().getClassName());
            Account account = AccountManager.getInstance(login).findAccountByEmail(user);
            assertTrue(account.getStoreUri(), account.getStoreUri().startsWith("pop3+ssl+://"));
        } finally {
            pop3.stop();
        }
    }

    @Test
    public void fiveWrongPasswordsBringTheCheckCode() throws Exception {
        AccountSetupLogin login = login(EMAIL, "wrong");
        View codeRow = login.findViewById(R.id.ll_checkcode);
        for (int i = 0; i < 5; i++) {
            assertEquals(View.GONE, codeRow.getVisibility());
            login.findViewById(R.id.next).performClick();
            DialogFragment error = dialog(login, "ErrorDialog");
            assertTrue(shadowOf((AlertDialog) error.getDialog()).getMessage().toString().startsWith("用户名或密码不正确"));
            press(error, AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals(View.VISIBLE, codeRow.getVisibility());
        type(login, R.id.emailPassword, "secret");
        login.findViewById(R.id.next).performClick();
        assertEquals(login.getString(R.string.setup_account_login_checkcode_cannotbe_null), TestUi.toast());
        type(login, R.id.et_checkcode, "?");
        login.findViewById(R.id.next).performClick();
        assertEquals(login.getString(R.string.setup_account_login_checkcode_input_error), TestUi.toast());
        assertNull(login.getFragmentManager().findFragmentByTag(AccountCheckSettingsFragment.TAG));

        type(login, R.id.et_checkcode, login.checkView.getCode().toLowerCase());
        login.findViewById(R.id.next).performClick();
        assertEquals(ConversationListActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(0, Secmail.authFailedCount);
        assertEquals(View.GONE, codeRow.getVisibility());
    }

    @Test
    public void badInputAndKnownAddressesAreRefusedBeforeAnyCheck() throws Exception {
        AccountSetupLogin login = login("", "secret");
        login.findViewById(R.id.next).performClick();
        assertEquals(login.getString(R.string.email_address_empty_error), TestUi.toast());
        type(login, R.id.emailAddress, "alice.secmail.test");
        login.findViewById(R.id.next).performClick();
        assertEquals(login.getString(R.string.email_address_validate_error), TestUi.toast());
        type(login, R.id.emailAddress, EMAIL);
        type(login, R.id.emailPassword, "  ");
        login.findViewById(R.id.next).performClick();
        assertEquals(login.getString(R.string.email_password_required), TestUi.toast());

        AccountManager manager = AccountManager.getInstance(login);
        server.account(EMAIL);
        type(login, R.id.emailPassword, "secret");
        login.findViewById(R.id.next).performClick();
        DialogFragment duplicate = dialog(login, "DuplicateAccountDialogFragment");
        assertTrue(shadowOf((AlertDialog) duplicate.getDialog()).getMessage().toString().contains(EMAIL));
        assertEquals(1, manager.getAccounts().length);
        assertNull(login.getFragmentManager().findFragmentByTag(AccountCheckSettingsFragment.TAG));
        press(duplicate, AlertDialog.BUTTON_POSITIVE);
        assertFalse(login.isFinishing());
    }

    @Test
    public void hostThatIsNoMailServerLeadsToTheManualSetup() throws Exception {
        server.stop();
        server = null;
        // something on the guessed IMAP port that drops every connection
        final ServerSocket other = new ServerSocket(993, 50, InetAddress.getLoopbackAddress());
        Thread dropper = new Thread(() -> {
            try {
                while (true) {
                    other.accept().close();
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        dropper.start();
        try {
            AccountSetupLogin login = login(EMAIL, "secret");
            login.findViewById(R.id.next).performClick();
            press(dialog(login, "ErrorDialog"), AlertDialog.BUTTON_POSITIVE);
            assertEquals(AccountSetupAccountType.class.getName(), nextStarted(login).getComponent().getClassName());
            assertEquals(login.getString(R.string.account_setup_failed_autologin), TestUi.toast());
        } finally {
            other.close();
        }
    }
}
