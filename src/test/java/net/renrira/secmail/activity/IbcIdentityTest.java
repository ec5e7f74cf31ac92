package net.renrira.secmail.activity;

import static net.renrira.secmail.TestUi.click;
import static net.renrira.secmail.TestUi.dialog;
import static net.renrira.secmail.TestUi.toast;
import static net.renrira.secmail.TestUi.type;
import static net.renrira.secmail.TestUi.waitFor;
import static net.renrira.secmail.TestUi.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import com.velrolor.SecurityEngineParent;
import com.velrolor.api.SecEngineException;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.activity.setup.MailboxSecuritySetupActivity;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.controller.MessagingListener;
import net.renrira.secmail.crypto.IbcUtil;

/**
 * The IBC identity of a mailbox against the security engine stand-in, whose key server
 * "sends" its codes by keeping them in its table (the test plays the server that mails them):
 * registration from the encryption banner activated by its mail, then the phone binding; the
 * forgotten password reset by the mailed and texted codes, then the login that hides the banner;
 * the key download and password change in the mailbox's security settings.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IbcIdentityTest extends SecureMailScreens {

    /** The engine stand-in: holding its lock keeps its calls waiting. */
    private static Object engine() throws Exception {
        Field engine = IbcUtil.class.getDeclaredField("engine");
        engine.setAccessible(true);
        return ((SecurityEngineParent) engine.get(IbcUtil.getInstance())).mSecurityEngine;
    }

    @Test
    public void bannerRegistersTheIdentityActivatedByItsMailThenBindsThePhone() throws Exception {
        ConversationListActivity list = conversationList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.start_mail_encryption).getVisibility());
        list.findViewById(R.id.start_mail_encryption_text).performClick();

        // not a member: the registration dialog
        DialogFragment register = dialog(list, "dialog7");
        type(register, R.id.ibc_password, "ibc-pass1");
        type(register, R.id.ibc_re_password, "ibc-pass2");
        click(register, R.id.finish);
        assertEquals(list.getString(R.string.ibc_password_repeat_error), toast());
        type(register, R.id.ibc_re_password, "ibc-pass1");
        // a refresh begun before the registration brings the activation mail
        final CountDownLatch refreshing = new CountDownLatch(1);
        final CountDownLatch delivered = new CountDownLatch(1);
        MessagingController.getInstance(app).synchronizeMailbox(account, "INBOX", new MessagingListener() {
            @Override
            public void synchronizeMailboxStarted(Account a, String folder) {
                refreshing.countDown();
                try {
                    delivered.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, null);
        assertTrue(refreshing.await(30, TimeUnit.SECONDS));
        click(register, R.id.finish);

        // the key server mails the activation code with the registration's guid
        String code = engineValue(ALICE + ".code");
        assertEquals(account.getIbcGuid(), engineServer().getProperty(ALICE + ".guid"));
        deliver("ibc@key.example", "激活", "激活邮件", "X-IBC-VeriCode", code, "X-IBC-REGGUID", account.getIbcGuid());
        delivered.countDown();

        // activated and downloaded; the key server asks for the phone
        DialogFragment bind = dialog(list, "dialog8");
        assertTrue(IbcUtil.getInstance().hasKey(ALICE));
        assertNull(engineServer().getProperty(ALICE + ".code"));
        type(bind, R.id.phone, "13800000001");
        click(bind, R.id.send_code);
        String sms = engineValue(ALICE + ".smscode");
        type(bind, R.id.verification_code, sms.equals("000000") ? "111111" : "000000");
        click(bind, R.id.finish);
        waitForToast(new SecEngineException(62).getMessage());
        type(bind, R.id.verification_code, engineValue(ALICE + ".smscode"));
        // its progress dismissed while the key server is busy: the binding done is still told
        synchronized (engine()) {
            click(bind, R.id.finish);
            dialog(list, "ibc_start_two_factor_dialog").getDialog().cancel();
        }
        dialog(list, "FetchingOkDialog");
        assertEquals("13800000001", engineServer().getProperty(ALICE + ".phone"));
        assertEquals(View.GONE, list.findViewById(R.id.start_mail_encryption).getVisibility());
        AccountManager.getInstance(app).resetState();
        assertTrue(AccountManager.getInstance(app).getAccount(account.getUuid()).isActivated());
        // the activation mail is read and gone
        waitFor(() -> account.getLocalStore().getFolder("INBOX").getMessages().isEmpty());
    }

    @Test
    public void wrongActivationCodeLeavesTheIdentityWaiting() throws Exception {
        ConversationListActivity list = conversationList();
        list.findViewById(R.id.start_mail_encryption_text).performClick();
        DialogFragment register = dialog(list, "dialog7");
        type(register, R.id.ibc_password, "ibc-pass1");
        type(register, R.id.ibc_re_password, "ibc-pass1");
        click(register, R.id.finish);
        String code = engineValue(ALICE + ".code");
        deliver("ibc@key.example", "激活", "激活邮件", "X-IBC-VeriCode", code.equals("000000") ? "111111" : "000000",
                "X-IBC-REGGUID", account.getIbcGuid());

        waitForToast(new SecEngineException(62).getMessage());
        assertEquals(code, engineServer().getProperty(ALICE + ".code"));
        assertFalse(IbcUtil.getInstance().hasKey(ALICE));
        assertEquals(View.VISIBLE, list.findViewById(R.id.start_mail_encryption).getVisibility());
    }

    @Test
    public void forgottenPasswordIsResetByTheMailedAndTextedCodesThenTheLoginHidesTheBanner() throws Exception {
        engineMember(ALICE, "ibc-pass1");
        ConversationListActivity list = conversationList();
        list.findViewById(R.id.start_mail_encryption_text).performClick();
        DialogFragment login = dialog(list, "dialog5");
        click(login, R.id.txv_forget);

        // the reset mail carries the code and the header the app asked for
        String mailCode = engineValue(ALICE + ".mailcode");
        String[] header = engineServer().getProperty(ALICE + ".mailheader").split(":", 3);
        assertEquals("X-IBC-FORGETGUID", header[1]);
        deliver("ibc@key.example", "重置密码", "重置密码", "X-IBC-FORGETPWDCode", mailCode, header[1], header[2]);

        DialogFragment reset = dialog(list, "tag_reset_pwd_dialog_fragment");
        type(reset, R.id.ibc_password, "ibc-pass3");
        type(reset, R.id.ibc_re_password, "ibc-pass3");
        click(reset, R.id.send_code);
        String sms = engineValue(ALICE + ".smscode");
        type(reset, R.id.ibc_reset_mobile_code, sms);
        click(reset, R.id.finish);
        dialog(list, "tag_dialog_reset_ok");

        type(login, R.id.ibc_password, "ibc-pass1");
        click(login, R.id.finish);
        waitForToast(list.getString(R.string.ibc_password_error));
        login = dialog(list, "dialog5");
        type(login, R.id.ibc_password, "ibc-pass3");
        click(login, R.id.finish);
        waitForToast(list.getString(R.string.ibc_download_success));
        assertEquals(View.GONE, list.findViewById(R.id.start_mail_encryption).getVisibility());
        // still known when the account is read again, as after a restart
        AccountManager.getInstance(app).resetState();
        assertTrue(AccountManager.getInstance(app).getAccount(account.getUuid()).isActivated());
    }

    @Test
    public void securitySettingsDownloadTheKeyAndChangeItsPassword() throws Exception {
        engineMember(ALICE, "ibc-pass1");
        MailboxSecuritySetupActivity settings = Robolectric.buildActivity(MailboxSecuritySetupActivity.class,
                new Intent(app, MailboxSecuritySetupActivity.class).putExtra("uuid", account.getUuid())).setup().get();
        TextView install = (TextView) settings.findViewById(R.id.secmail_certificate_install);
        assertEquals(settings.getString(R.string.mailbox_security_setup_install_ibc), install.getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.encrypt_always).getVisibility());
        settings.findViewById(R.id.settings_certificate_install).performClick();

        DialogFragment login = dialog(settings, "dialog5");
        type(login, R.id.ibc_password, "ibc-pass1");
        click(login, R.id.finish);
        waitForToast(settings.getString(R.string.ibc_download_success));
        assertEquals(settings.getString(R.string.ibc_change_password), install.getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.encrypt_always).getVisibility());
        assertTrue(IbcUtil.getInstance().hasKey(ALICE));

        settings.findViewById(R.id.settings_certificate_install).performClick();
        DialogFragment change = dialog(settings, "dialog4");
        type(change, R.id.ibc_old_password, "ibc-wrong");
        type(change, R.id.ibc_new_password, "ibc-pass2");
        type(change, R.id.ibc_new_password_repeat, "ibc-pass2");
        click(change, R.id.finish);
        waitForToast(new SecEngineException(22).getMessage());
        change = dialog(settings, "dialog4");
        type(change, R.id.ibc_old_password, "ibc-pass1");
        type(change, R.id.ibc_new_password, "ibc-pass2");
        type(change, R.id.ibc_new_password_repeat, "ibc-pass2");
        // its progress dismissed while the key server is busy: the change done is still told
        synchronized (engine()) {
            click(change, R.id.finish);
            dialog(settings, "change_ibc_passwd_process_dialog").getDialog().cancel();
        }
        waitForToast(settings.getString(R.string.change_ibc_passwd_success));

        // the key opens with the new password only, here and at the key server
        try {
            IbcUtil.getInstance().login(ALICE, "ibc-pass1");
            fail("the old password still opens the key");
        } catch (SecEngineException e) {
            assertEquals(22, e.getStatus());
        }
        IbcUtil.getInstance().login(ALICE, "ibc-pass2");
        assertTrue(IbcUtil.getInstance().isUserLogined(ALICE));
    }
}
