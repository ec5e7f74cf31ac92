package net.renrira.secmail.activity.setup;

import static net.renrira.secmail.TestUi.click;
import static net.renrira.secmail.TestUi.clickText;
import static net.renrira.secmail.TestUi.follow;
import static net.renrira.secmail.TestUi.type;
import static net.renrira.secmail.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import net.renrira.secmail.R;
import net.renrira.secmail.TestUi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A new 360 account registered by the code of an SMS, and a forgotten 360 password
 * reset in three pages; the licence and recovery web pages. All start from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MailSecurityRegisterTest {
    private static final String NEW_USER = "13700000000";
    private static final String KNOWN_USER = "13600000000";

    private QihooStandIns hosts;
    private MailSecurityActivity login;

    @Before
    public void startHosts() throws Exception {
        hosts = new QihooStandIns();
        hosts.addUser(KNOWN_USER, "old-secret");
        login = Robolectric.buildActivity(MailSecurityActivity.class).setup().get();
    }

    @After
    public void stopHosts() throws Exception {
        hosts.stop();
    }

    private MailSecurityFastRegistActivity registerScreen(String phone) throws Exception {
        clickText(login, R.string.fast_regist);
        MailSecurityFastRegistActivity register = follow(login, MailSecurityFastRegistActivity.class);
        View form = register.getWindow().getDecorView();
        type(form, R.id.et_account, phone);
        type(form, R.id.et_password, "secret9");
        ((CheckBox) register.findViewById(R.id.cb_read_agree)).setChecked(true);
        clickText(register, R.string.regist_im);
        return register;
    }

    @Test
    public void aNewAccountIsRegisteredWithTheSmsCodeAndThenLogsIn() throws Exception {
        hosts.api.addUser(NEW_USER, "secret9");
        final MailSecurityFastRegistActivity register = registerScreen(NEW_USER);
        waitFor("the SMS code screen", () -> shadowOf(register).peekNextStartedActivity() != null);
        final MailSecurityRegisterDownSmsCaptchaActivity code = follow(register, MailSecurityRegisterDownSmsCaptchaActivity.class);
        assertEquals(NEW_USER, TestUi.text(code.getWindow().getDecorView(), R.id.register_down_sms_captcha_phone));
        String sms = hosts.smsCode();

        type(code, R.id.register_down_sms_captcha_text, sms.equals("000000") ? "111111" : "000000");
        click(code.getWindow().getDecorView(), R.id.register_down_sms_captcha_commit);
        waitFor("the refused code", () -> !code.registering);
        assertEquals("短信验证码错误", TestUi.text(TestUi.latestDialog(), R.id.add_accounts_dialog_error_message_text));
        assertFalse(code.isFinishing());

        type(code, R.id.register_down_sms_captcha_text, sms);
        click(code.getWindow().getDecorView(), R.id.register_down_sms_captcha_commit);
        waitFor("the registration", () -> code.isFinishing());
        assertEquals(NEW_USER, LoginAccountStore.getLoginAccount(code).username);

        // the new account logs in by itself to bind this phone
        final MailSecurityActivity relogin = follow(code, MailSecurityActivity.class);
        waitFor("the login", () -> relogin.isFinishing());
        follow(relogin, MailSecurityOpenActivity.class);
    }

    @Test
    public void aRegisteredNumberIsOfferedTheLoginInstead() throws Exception {
        // Enter in the password field does not pass the unticked terms
        MailSecurityFastRegistActivity unticked = Robolectric.buildActivity(MailSecurityFastRegistActivity.class).setup().get();
        type(unticked, R.id.et_account, KNOWN_USER);
        type(unticked, R.id.et_password, "secret9");
        ((CheckBox) unticked.findViewById(R.id.cb_read_agree)).setChecked(false);
        unticked.findViewById(R.id.et_password).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("请先同意《360用户服务条款》", TestUi.toast());
        assertFalse(unticked.registering);

        final MailSecurityFastRegistActivity register = registerScreen(KNOWN_USER);
        waitFor("the refusal", () -> !register.registering);
        assertEquals("手机号" + KNOWN_USER + "已注册，是否直接登录？",
                TestUi.text(TestUi.latestDialog(), R.id.add_accounts_dialog_error_message_text));
        click(TestUi.latestDialog().getWindow().getDecorView(), R.id.add_accounts_dialog_error_ok_btn);
        assertTrue(register.isFinishing());
        MailSecurityActivity relogin = follow(register, MailSecurityActivity.class);
        assertEquals(KNOWN_USER, ((net.renrira.secmail.view.QAccountEditText) relogin.findViewById(R.id.et_account))
                .getAccount().toString());
    }

    @Test
    public void theLicenceLinkOpensTheProtocolPage() throws Exception {
        clickText(login, R.string.fast_regist);
        MailSecurityFastRegistActivity register = follow(login, MailSecurityFastRegistActivity.class);
        click(register.getWindow().getDecorView(), R.id.register_down_sms_license);
        WebViewActivity page = follow(register, WebViewActivity.class);
        assertEquals("https://passport.example/reg/protocol",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aForgottenPasswordIsResetInThreePagesWithTheSmsCode() throws Exception {
        clickText(login, R.string.forgot_pwd);
        final MailSecurityFindPwdActivity find = follow(login, MailSecurityFindPwdActivity.class);
        final View page2 = find.findViewById(R.id.qihoo_accounts_findpwd_step2_layout);
        View page3 = find.findViewById(R.id.qihoo_accounts_findpwd_step3_layout);

        type(find, R.id.findpwd_by_mobile_text, "13500000000");
        click(find.getWindow().getDecorView(), R.id.findpwd_by_mobile_next);
        final String unknown = find.getString(R.string.qihoo_accounts_findpwd_valid_phone);
        waitFor("the refusal", () -> unknown.equals(errorShown()));
        assertEquals(View.GONE, page2.getVisibility());

        type(find, R.id.findpwd_by_mobile_text, KNOWN_USER);
        click(find.getWindow().getDecorView(), R.id.findpwd_by_mobile_next);
        waitFor("page 2", () -> page2.getVisibility() == View.VISIBLE);
        assertEquals(KNOWN_USER, TestUi.text(page2, R.id.findpwd_by_mobile_captcha_phone));
        String sms = hosts.smsCode();

        // a wrong code is refused when the new password is sent with it
        type(page2, R.id.findpwd_by_mobile_captcha_text, sms.equals("000000") ? "111111" : "000000");
        click(page2, R.id.findpwd_by_mobile_captcha_commit);
        assertEquals(View.VISIBLE, page3.getVisibility());
        type(page3, R.id.findpwd_by_mobile_savePwd_passwd_input, "new-secret");
        click(page3, R.id.findpwd_by_mobile_savePwd_click);
        waitFor("the refused code", () -> "短信验证码错误".equals(errorShown()));
        assertFalse(find.isFinishing());

        click(find.getWindow().getDecorView(), R.id.qihoo_accounts_top_back);
        assertEquals(View.VISIBLE, page2.getVisibility());
        type(page2, R.id.findpwd_by_mobile_captcha_text, sms);
        click(page2, R.id.findpwd_by_mobile_captcha_commit);
        click(page3, R.id.findpwd_by_mobile_savePwd_click);
        waitFor("the reset", () -> find.isFinishing());
        assertEquals(find.getString(R.string.modify_pwd_success), TestUi.toast());

        // the new password logs in
        MailSecurityActivity again = Robolectric.buildActivity(MailSecurityActivity.class).setup().get();
        ((net.renrira.secmail.view.QAccountEditText) again.findViewById(R.id.et_account)).getEditText().setText(KNOWN_USER);
        type(again, R.id.et_password, "new-secret");
        clickText(again, R.string.login_im);
        waitFor("the login", () -> again.isFinishing());
    }

    @Test
    public void otherWaysOpenTheRecoveryPageForTheTypedNumber() throws Exception {
        clickText(login, R.string.forgot_pwd);
        MailSecurityFindPwdActivity find = follow(login, MailSecurityFindPwdActivity.class);
        type(find, R.id.findpwd_by_mobile_text, KNOWN_USER);
        click(find.getWindow().getDecorView(), R.id.findpwd_by_other_button);
        WebViewActivity page = follow(find, WebViewActivity.class);
        assertEquals("https://passport.example/findpwdwap?client=app&skin="
                + find.getString(R.string.qihoo_accounts_webview_findpwd_skin) + "&account=" + KNOWN_USER,
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static String errorShown() {
        View message = TestUi.latestDialog().findViewById(R.id.add_accounts_dialog_error_message_text);
        return message == null ? null : ((android.widget.TextView) message).getText().toString();
    }
}
