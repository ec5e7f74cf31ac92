package net.renrira.secmail.activity.setup;

import static net.renrira.secmail.TestUi.click;
import static net.renrira.secmail.TestUi.clickText;
import static net.renrira.secmail.TestUi.follow;
import static net.renrira.secmail.TestUi.type;
import static net.renrira.secmail.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.concurrent.ThreadPoolExecutor;

import net.renrira.secmail.R;
import net.renrira.secmail.TestUi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The 360 login on MailSecurityActivity, then the bound phone's main screen or the
 * open screen that binds it, and the security settings that unbind it.
 */
@RunWith(RobolectricTestRunner.class)
public class MailSecurityLoginTest {
    private static final String USER = "13800000000";
    private static final String PASSWORD = "secret1";

    private QihooStandIns hosts;

    @Before
    public void startHosts() throws Exception {
        hosts = new QihooStandIns();
        hosts.addUser(USER, PASSWORD);
    }

    @After
    public void stopHosts() throws Exception {
        hosts.stop();
    }

    private MailSecurityActivity loginScreen(String password) {
        MailSecurityActivity login = Robolectric.buildActivity(MailSecurityActivity.class).setup().get();
        ((net.renrira.secmail.view.QAccountEditText) login.findViewById(R.id.et_account)).getEditText().setText(USER);
        type(login, R.id.et_password, password);
        clickText(login, R.string.login_im);
        return login;
    }

    private static void awaitFinish(final MailSecurityActivity screen) throws Exception {
        waitFor("the login to end", () -> screen.isFinishing());
    }

    @Test
    public void anUnboundAccountIsBoundOnTheOpenScreenWithTheSmsCodeAndThePassword() throws Exception {
        // switched on only on another phone: this one is still to be bound
        hosts.api.bind(USER, "15900008888", "Android other");
        MailSecurityActivity login = loginScreen(PASSWORD);
        awaitFinish(login);
        assertEquals(USER, LoginAccountStore.getLoginAccount(login).username);
        assertFalse(LoginAccountStore.isBound(login));

        final MailSecurityOpenActivity open = follow(login, MailSecurityOpenActivity.class);
        click(open.getWindow().getDecorView(), R.id.btn_get_checkcode);
        waitFor("the switch-on code", () -> hosts.api.codeFor(QihooStandIns.PHONE) != null);
        View form = open.getWindow().getDecorView();
        type(form, R.id.et_password, PASSWORD);
        type(form, R.id.et_checkcode, "000000");
        clickText(open, R.string.open_im);
        waitFor("the refusal", () -> "验证码错误".equals(TestUi.toast()));
        assertFalse(hosts.api.isBound(USER, QihooStandIns.PHONE));

        type(form, R.id.et_checkcode, hosts.api.codeFor(QihooStandIns.PHONE));
        clickText(open, R.string.open_im);
        waitFor("the binding", () -> open.isFinishing());
        assertTrue(hosts.api.isBound(USER, QihooStandIns.PHONE));
        assertTrue(LoginAccountStore.isBound(open));
        MailSecurityMainActivity main = follow(open, MailSecurityMainActivity.class);
        assertEquals(3, ((ListView) main.findViewById(R.id.lv_bound_phone)).getCount()); // header + both phones
    }

    @Test
    public void theOpenScreenOutOfReachOfTheSecurityServerWaitsForAnotherTry() throws Exception {
        MailSecurityActivity login = loginScreen(PASSWORD);
        awaitFinish(login);
        MailSecurityOpenActivity open = follow(login, MailSecurityOpenActivity.class);
        hosts.api.stop();
        final ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        click(open.getWindow().getDecorView(), R.id.btn_get_checkcode);
        waitFor("the request to fail", () -> background.getActiveCount() == 0 && background.getQueue().isEmpty());
        assertTrue(open.findViewById(R.id.btn_get_checkcode).isEnabled());
        assertFalse(open.isFinishing());
    }

    @Test
    public void aBoundAccountOpensTheMainScreenWhoseSettingsUnbindThePhoneAfterThePassword() throws Exception {
        hosts.api.bind(USER, QihooStandIns.PHONE, "Android phone");
        hosts.api.bind(USER, "13700000000", "Android tablet");
        MailSecurityActivity login = loginScreen(PASSWORD);
        awaitFinish(login);
        assertTrue(LoginAccountStore.isBound(login));
        assertEquals(3, ((ListView) follow(login, MailSecurityMainActivity.class).findViewById(R.id.lv_bound_phone)).getCount());

        // later the settings lead to it, and it asks the security server for the bound phones
        MainSetupActivity settings = Robolectric.buildActivity(MainSetupActivity.class).setup().get();
        click(settings.getWindow().getDecorView(), R.id.settings_email_security);
        final MailSecurityMainActivity main = follow(settings, MailSecurityMainActivity.class);
        waitFor("the bound phones", () -> ((ListView) main.findViewById(R.id.lv_bound_phone)).getCount() == 3);

        clickText(main, R.string.setup_360_security_setup);
        final MailSecuritySetupActivity setup = follow(main, MailSecuritySetupActivity.class);
        assertEquals(USER, TestUi.text(setup.getWindow().getDecorView(), R.id.tv_360_account));
        assertEquals(QihooStandIns.PHONE, TestUi.text(setup.getWindow().getDecorView(), R.id.tv_device_number));

        clickText(setup, R.string.turn_security_off);
        Dialog unbind = TestUi.dialog(setup, "dialog_unbound_360").getDialog();
        type(unbind.getWindow().getDecorView(), R.id.et_password, "wrong-password");
        click(unbind.getWindow().getDecorView(), R.id.btn_unbound);
        waitFor("the refused password", () -> TestUi.latestDialog().findViewById(R.id.add_accounts_dialog_error_message_text) != null);
        assertEquals(getString(R.string.qihoo_accounts_login_pwd_error_first) + 4 + getString(R.string.qihoo_accounts_login_pwd_error_last),
                TestUi.text(TestUi.latestDialog(), R.id.add_accounts_dialog_error_message_text));
        assertTrue(hosts.api.isBound(USER, QihooStandIns.PHONE));

        clickText(setup, R.string.turn_security_off);
        unbind = TestUi.dialog(setup, "dialog_unbound_360").getDialog();
        type(unbind.getWindow().getDecorView(), R.id.et_password, PASSWORD);
        click(unbind.getWindow().getDecorView(), R.id.btn_unbound);
        waitFor("the unbinding", () -> setup.isFinishing());
        assertFalse(hosts.api.isBound(USER, QihooStandIns.PHONE));
        assertTrue(hosts.api.isBound(USER, "13700000000"));
        assertTrue(main.isFinishing());
        assertNull(LoginAccountStore.getLoginAccount(setup));
        assertFalse(LoginAccountStore.isBound(setup));
        click(settings.getWindow().getDecorView(), R.id.settings_email_security);
        follow(settings, MailSecurityActivity.class);
    }

    @Test
    public void wrongPasswordsTellTheTriesLeftThenTheServerAsksForTheCaptchaShown() throws Exception {
        MailSecurityActivity login = loginScreen("wrong-password");
        waitFor("the refusal", () -> !login.loginInProgress);
        assertEquals(getString(R.string.qihoo_accounts_login_pwd_error_first) + 4 + getString(R.string.qihoo_accounts_login_pwd_error_last),
                TestUi.text(TestUi.latestDialog(), R.id.add_accounts_dialog_error_message_text));
        View captcha = login.findViewById(R.id.login_captcha_layout);
        assertEquals(View.GONE, captcha.getVisibility());
        for (int i = 1; i < net.renrira.stubs.PassportServer.CAPTCHA_AFTER; i++) {
            clickText(login, R.string.login_im);
            waitFor("the refusal", () -> !login.loginInProgress);
        }

        type(login, R.id.et_password, PASSWORD);
        clickText(login, R.string.login_im);
        waitFor("the captcha", () -> captcha.getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) login.findViewById(R.id.login_captcha_image)).getDrawable());

        type(login, R.id.login_captcha_text, "wrong");
        final String first = hosts.passport.lastCaptcha();
        clickText(login, R.string.login_im);
        waitFor("a new captcha", () -> !first.equals(hosts.passport.lastCaptcha()) && !login.loginInProgress);
        assertEquals(getString(R.string.qihoo_accounts_login_error_captcha), TestUi.toast());

        waitFor("the new captcha shown", () -> !login.accountCheckRunning);
        type(login, R.id.login_captcha_text, hosts.passport.lastCaptcha());
        clickText(login, R.string.login_im);
        awaitFinish(login);
        follow(login, MailSecurityOpenActivity.class);
    }

    @Test
    public void withoutANumberFromTheSimTheUserGivesOneThatIsKept() throws Exception {
        hosts.simNumber("");
        final MailSecurityActivity login = loginScreen(PASSWORD);
        Dialog ask = TestUi.dialog(login, "dialog_inputphone_number").getDialog();
        type(ask.getWindow().getDecorView(), R.id.et_phonenumber, "12345");
        click(ask.getWindow().getDecorView(), R.id.btn_confirm);
        assertEquals("手机号码格式不正确", TestUi.toast());
        assertTrue(ask.isShowing());

        type(ask.getWindow().getDecorView(), R.id.et_phonenumber, "13600000000");
        click(ask.getWindow().getDecorView(), R.id.btn_confirm);
        awaitFinish(login);
        assertEquals("13600000000", LoginAccountStore.getMulPhoneNumber(login));
        MailSecurityOpenActivity open = follow(login, MailSecurityOpenActivity.class);
        click(open.getWindow().getDecorView(), R.id.btn_get_checkcode);
        waitFor("the code sent to the given number", () -> hosts.api.codeFor("13600000000") != null);
    }

    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
