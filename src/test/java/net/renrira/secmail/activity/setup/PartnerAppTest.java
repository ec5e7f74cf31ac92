package net.renrira.secmail.activity.setup;

import static net.renrira.secmail.TestUi.follow;
import static net.renrira.secmail.TestUi.nextStarted;
import static net.renrira.secmail.TestUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import net.renrira.secmail.Account;
import net.renrira.secmail.R;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.activity.ConversationListActivity;
import net.renrira.secmail.activity.MessageCompose;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.view.ContactsCompletionView;

/**
 * Another app's ADD_ACCOUNT_FROM_PARTNER_APP intent, through the manifest's intent filter: it
 * prefills the setup for an address that is not set up, opens the list of one that is, and the
 * partner's mail is composed from the account it names, once that is set up.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PartnerAppTest {
    private static final String EMAIL = AccountSetupLoginTest.EMAIL;
    private static final String BOB = "bob@" + TestMailServer.DOMAIN;
    private TestMailServer server;

    @Before
    public void setUp() {
        server = new TestMailServer(993, 465);
        server.greenMail.setUser(EMAIL, EMAIL, "secret");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The screen the system starts for the intent, by the manifest. */
    private static AccountSetupLogin deliver(Intent intent) {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(target);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(AccountSetupLogin.class, intent).setup().get();
    }

    private static Intent message() {
        return new Intent(AccountSetupLogin.ACTION_ADD_ACCOUNT_FROM_PARTNER_APP)
                .putExtra("send_message", true)
                .putStringArrayListExtra("receiver_from", new ArrayList<String>(Arrays.asList(EMAIL)))
                .putStringArrayListExtra("receiver_to", new ArrayList<String>(Arrays.asList(BOB)))
                .putExtra("message_subject", "From the partner")
                .putExtra("message_content", "Partner text");
    }

    @Test
    public void partnerMailIsComposedOnceItsSenderIsSetUp() throws Exception {
        AccountSetupLogin login = deliver(message());
        assertEquals(EMAIL, ((TextView) login.findViewById(R.id.emailAddress)).getText().toString());
        type(login, R.id.emailPassword, "secret");
        login.findViewById(R.id.next).performClick();

        ConversationListActivity list = follow(login, ConversationListActivity.class);
        MessageCompose compose = follow(list, MessageCompose.class);
        Address to = (Address) ((ContactsCompletionView) compose.findViewById(R.id.to)).getObjects().get(0);
        assertEquals(BOB, to.getAddress());
        assertEquals("From the partner", ((TextView) compose.findViewById(R.id.subject)).getText().toString());
        assertTrue(((TextView) compose.findViewById(R.id.message_content)).getText().toString().startsWith("Partner text"));
    }

    @Test
    public void partnerAddressThatIsSetUpOpensItsList() throws Exception {
        Intent add = new Intent(AccountSetupLogin.ACTION_ADD_ACCOUNT_FROM_PARTNER_APP).putExtra("lanxin_account", EMAIL);
        AccountSetupLogin login = deliver(new Intent(add));
        assertEquals(EMAIL, ((TextView) login.findViewById(R.id.emailAddress)).getText().toString());
        assertFalse(login.isFinishing());

        Account account = server.account(EMAIL);
        login = deliver(new Intent(add));
        Intent opened = nextStarted(login);
        assertEquals(ConversationListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(account.getUuid(), opened.getStringExtra(ConversationListActivity.DEFAULT_ACCOUNT_EXTRA));
        assertTrue(login.isFinishing());

        // a mail from the set-up address goes out without a second setup
        login = deliver(message());
        opened = nextStarted(login);
        assertEquals(account.getUuid(), opened.getStringExtra(ConversationListActivity.DEFAULT_ACCOUNT_EXTRA));
        assertNotNull(opened.getParcelableExtra("messageInfoFromPartnerApp"));
        assertTrue(login.isFinishing());
    }
}
