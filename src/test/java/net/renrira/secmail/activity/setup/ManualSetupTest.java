package net.renrira.secmail.activity.setup;

import static net.renrira.secmail.TestUi.dialog;
import static net.renrira.secmail.TestUi.follow;
import static net.renrira.secmail.TestUi.nextStarted;
import static net.renrira.secmail.TestUi.press;
import static net.renrira.secmail.TestUi.type;
import static net.renrira.secmail.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.net.URI;
import java.nio.charset.StandardCharsets;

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
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.activity.ConversationListActivity;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.stubs.EasServer;
import net.renrira.stubs.LocalNameService;

/**
 * Manual setup (account type, incoming or Exchange server, outgoing server, names) against
 * GreenMail and the Exchange stand-in (also over SSL with an untrusted certificate), the Exchange account's mail synced into its list, and
 * the setup help page that leads there.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ManualSetupTest {
    private static final String EMAIL = AccountSetupLoginTest.EMAIL;
    private TestMailServer server;
    private EasServer eas;

    @Before
    public void setUp() {
        server = new TestMailServer(993, 465);
        server.greenMail.setUser(EMAIL, EMAIL, "secret");
    }

    @After
    public void tearDown() throws Exception {
        LocalNameService.trust(true);
        server.stop();
        if (eas != null) {
            eas.stop();
        }
    }

    /**
     * The manual form of AccountSetupLogin (as the help page starts it), filled in and sent on to
     * the account type screen.
     */
    private static AccountSetupAccountType accountType() throws Exception {
        Intent manual = new Intent(RuntimeEnvironment.getApplication(), AccountSetupLogin.class)
                .putExtra("extra_manual", true);
        AccountSetupLogin login = Robolectric.buildActivity(AccountSetupLogin.class, manual).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.next).getVisibility());
        type(login, R.id.emailAddress, EMAIL);
        type(login, R.id.emailPassword, "secret");
        login.findViewById(R.id.manual_setup).performClick();
        return follow(login, AccountSetupAccountType.class);
    }

    private static void next(AccountSetupActivity screen) {
        View next = screen.findViewById(R.id.next);
        assertTrue(next.isEnabled());
        next.performClick();
    }

    @Test
    public void imapAccountByHand() throws Exception {
        AccountSetupAccountType types = accountType();
        types.findViewById(R.id.account_type_imap).performClick();
        AccountSetupIncoming incoming = follow(types, AccountSetupIncoming.class);
        assertEquals("mail." + TestMailServer.DOMAIN, ((TextView) incoming.findViewById(R.id.account_server)).getText().toString());
        assertEquals(EMAIL, ((TextView) incoming.findViewById(R.id.account_username)).getText().toString());
        ((CheckBox) incoming.findViewById(R.id.encrypt_checkbox)).setChecked(true);
        assertEquals("993", ((TextView) incoming.findViewById(R.id.account_port)).getText().toString());
        next(incoming);

        AccountSetupOutgoing outgoing = follow(incoming, AccountSetupOutgoing.class);
        ((CheckBox) outgoing.findViewById(R.id.encrypt_checkbox)).setChecked(true);
        type(outgoing, R.id.account_port, "465");
        next(outgoing);

        AccountSetupNames names = follow(outgoing, AccountSetupNames.class);
        type(names, R.id.account_name, "Alice");
        names.findViewById(R.id.next).performClick();
        assertEquals(ConversationListActivity.class.getName(), nextStarted(names).getComponent().getClassName());
        Account account = AccountManager.getInstance(names).findAccountByEmail(EMAIL);
        assertEquals("Alice", account.getName());
        assertTrue(account.isAvailable());
        AccountInfo store = AccountInfoLoader.parseStoreUri(account.getStoreUri());
        assertEquals("IMAP", store.protocol);
        assertEquals(993, store.port);
        assertEquals("secret", store.password);
    }

    @Test
    public void exchangeAccountByHandSyncsItsMail() throws Exception {
        eas = new EasServer(EMAIL, "secret", 80);
        eas.addMail(EasServer.INBOX, ("From: Bob <bob@" + TestMailServer.DOMAIN + ">\r\nTo: " + EMAIL
                + "\r\nSubject: Over Exchange\r\n\r\nHello\r\n").getBytes(StandardCharsets.UTF_8));
        AccountSetupAccountType types = accountType();
        types.findViewById(R.id.account_type_exchange).performClick();
        AccountSetupExchange exchange = follow(types, AccountSetupExchange.class);
        ((CheckBox) exchange.findViewById(R.id.encrypt_checkbox)).setChecked(false);
        next(exchange);
        AccountSetupNames names = follow(exchange, AccountSetupNames.class);
        names.findViewById(R.id.next).performClick();

        final Account account = AccountManager.getInstance(names).findAccountByEmail(EMAIL);
        assertTrue(account.getStoreUri(), account.getStoreUri().startsWith("eas://"));
        assertEquals("3", account.getProtocolType());
        ConversationListActivity list = follow(names, ConversationListActivity.class);
        waitFor(() -> account.getLocalStore().getFolder(account.getInboxFolderName()).getMessages().size() == 1);
        assertEquals("Over Exchange", account.getLocalStore().getFolder(account.getInboxFolderName())
                .getMessages().get(0).getSubject());
    }

    /** The Exchange screen (SSL ticked) for the stand-in over HTTPS with a certificate that nobody trusts. */
    private AccountSetupExchange exchangeWithUntrustedCertificate() throws Exception {
        eas = new EasServer(EMAIL, "secret", 443, true);
        LocalNameService.trust(false);
        AccountSetupAccountType types = accountType();
        types.findViewById(R.id.account_type_exchange).performClick();
        AccountSetupExchange exchange = follow(types, AccountSetupExchange.class);
        assertTrue(((CheckBox) exchange.findViewById(R.id.encrypt_checkbox)).isChecked());
        return exchange;
    }

    @Test
    public void exchangeOverSslTakesTheCertificateAcceptedAtThePrompt() throws Exception {
        AccountSetupExchange exchange = exchangeWithUntrustedCertificate();
        // a server name that the certificate does not carry
        LocalNameService.point("owa.kaisha-post.example");
        type(exchange, R.id.account_server, "owa.kaisha-post.example");
        next(exchange);
        press(dialog(exchange, "AcceptKeyDialog"), AlertDialog.BUTTON_POSITIVE);
        AccountSetupNames names = follow(exchange, AccountSetupNames.class);
        Account account = AccountManager.getInstance(names).findAccountByEmail(EMAIL);
        assertTrue(account.getStoreUri(), account.getStoreUri().startsWith("eas+ssl+://"));
    }

    @Test
    public void exchangeOverSslWithAllCertificatesAcceptedTakesAnyCertificate() throws Exception {
        AccountSetupExchange exchange = exchangeWithUntrustedCertificate();
        ((CheckBox) exchange.findViewById(R.id.cert_checkbox)).setChecked(true);
        next(exchange);
        AccountSetupNames names = follow(exchange, AccountSetupNames.class);
        Account account = AccountManager.getInstance(names).findAccountByEmail(EMAIL);
        assertTrue(account.getStoreUri(), AccountInfoLoader.parseStoreUri(account.getStoreUri()).isTlsOptional());
    }

    @Test
    public void helpPageLeadsToTheManualSetup() throws Exception {
        AccountSetupLogin login = AccountSetupLoginTest.login(EMAIL, "secret");
        login.findViewById(R.id.manual_login_layout).performClick();
        AccountSetupHelpActivity help = follow(login, AccountSetupHelpActivity.class);
        View content = help.findViewById(R.id.contentLayout1);
        assertEquals(View.GONE, content.getVisibility());
        help.findViewById(R.id.titleLayout1).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        shadowOf(help).clickMenuItem(R.id.action_manual_setup);
        AccountSetupAccountType types = follow(help, AccountSetupAccountType.class);
        // the account made from the typed address, on the guessed server
        URI store = new URI(AccountManager.getInstance(types).getAccount(types.getSetupData().getAccountUuid())
                .getStoreUri());
        assertEquals("mail." + TestMailServer.DOMAIN, store.getHost());

        // without an address the link in the help starts the manual form
        login = AccountSetupLoginTest.login("", "");
        login.findViewById(R.id.manual_login_layout).performClick();
        help = follow(login, AccountSetupHelpActivity.class);
        TextView link = (TextView) help.findViewById(R.id.helpContent32);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Intent manual = nextStarted(help);
        assertEquals(AccountSetupLogin.class.getName(), manual.getComponent().getClassName());
        assertTrue(manual.getBooleanExtra("extra_manual", false));
    }
}
