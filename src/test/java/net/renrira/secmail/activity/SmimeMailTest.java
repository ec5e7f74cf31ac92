package net.renrira.secmail.activity;

import static net.renrira.secmail.TestUi.click;
import static net.renrira.secmail.TestUi.dialog;
import static net.renrira.secmail.TestUi.follow;
import static net.renrira.secmail.TestUi.press;
import static net.renrira.secmail.TestUi.toast;
import static net.renrira.secmail.TestUi.type;
import static net.renrira.secmail.TestUi.waitFor;
import static net.renrira.secmail.activity.Mailbox.shownBody;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.TestMailServer;
import net.renrira.secmail.activity.setup.AccountSetupApplyingCertificate;
import net.renrira.secmail.activity.setup.MailboxSecuritySetupActivity;
import net.renrira.secmail.controller.MessagingControllerDecryptTest;
import net.renrira.secmail.crypto.CertStore;
import net.renrira.secmail.crypto.TestCa;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.view.SingleMessageView;
import net.renrira.stubs.CertificateServer;

/**
 * S/MIME with the certificate service stand-in, in the app's S/MIME edition: applying for the
 * mailbox's certificate in its security settings, importing it from the validation mail opened
 * in the thread, then the per-mailbox always-sign and always-encrypt settings sealing a mail with the
 * recipients' fetched certificates, and the thread opening it; a recipient without certificate,
 * a refused validation code and a changed signature.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = MessagingControllerDecryptTest.SmimeModeApp.class)
public class SmimeMailTest extends SecureMailScreens {
    private CertificateServer certificates;

    @Before
    public void startCertificateService() throws Exception {
        // the salt CertStore signs its requests with
        certificates = new CertificateServer(TestCa.store(), TestCa.PASSWORD.toCharArray(), "SIGN_SALT_PLACEHOLDER",
                "smtp." + TestMailServer.DOMAIN, server.greenMail.getSmtps().getPort()).start();
    }

    @After
    public void stopCertificateService() throws Exception {
        certificates.stop();
    }

    @Test
    public void certificateIsAppliedForAndImportedFromItsValidationMailThenSignsAndEncryptsAndTheThreadOpensTheMail()
            throws Exception {
        // bob's mailbox: the PKCS#12 that the service returns lists the CA's certificate before his key
        AccountManager.getInstance(app).deleteAccount(account);
        account = server.account(BOB);
        account.setName("Bob");
        account.save(AccountManager.getInstance(app));
        MailboxSecuritySetupActivity settings = securitySettings().get();
        TextView install = (TextView) settings.findViewById(R.id.secmail_certificate_install);
        assertEquals(settings.getString(R.string.mailbox_security_setup_install_desc), install.getText().toString());
        settings.findViewById(R.id.settings_certificate_install).performClick();
        AccountSetupApplyingCertificate apply = follow(settings, AccountSetupApplyingCertificate.class);
        assertTrue(((CompoundButton) apply.findViewById(R.id.agree_to_apply)).isChecked());
        apply.findViewById(R.id.next).performClick();
        press(dialog(apply, "ApplyingOkDialog"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(apply.isFinishing());
        assertTrue(AccountManager.getInstance(app).getAccount(account.getUuid()).isSmimeValidationPending());

        waitFor(() -> server.greenMail.getReceivedMessages().length == 1);
        assertEquals(1, server.greenMail.getReceivedMessages()[0].getHeader(CertificateServer.VALIDATE_HEADER).length);
        sync();
        MessageListBySubject thread = openNewestThread(conversationList());
        DialogFragment password = dialog(thread, MessageListBySubject.DIALOG_FETCH_CERTIFICATE_TAG);
        type(password, R.id.password, "cert-pass");
        type(password, R.id.re_password, "cert-pas");
        click(password, R.id.finish);
        assertEquals("密码不能为空且两次密码必须相同", toast());
        type(password, R.id.re_password, "cert-pass");
        click(password, R.id.finish);
        dialog(thread, MessageListBySubject.FETCHING_OK_DIALOG_TAG);
        assertTrue(CertStore.hasPrivateKey(BOB));
        assertFalse(AccountManager.getInstance(app).getAccount(account.getUuid()).isSmimeValidationPending());
        server.greenMail.purgeEmailFromAllMailboxes();

        ActivityController<MailboxSecuritySetupActivity> security = securitySettings();
        settings = security.get();
        assertEquals(settings.getString(R.string.mailbox_security_setup_reinstall_des),
                ((TextView) settings.findViewById(R.id.secmail_certificate_install)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.encrypt_always).getVisibility());
        certificates.publish(ALICE);
        settings.findViewById(R.id.settings_signature_setup).performClick();
        settings.findViewById(R.id.settings_encrypt_setup).performClick();
        security.pause().stop().destroy();
        assertTrue(account.isAlwaysSign());

        MessageCompose compose = compose(conversationList(), "Plan", "the secret plan", ALICE, BOB);
        assertTrue(((CompoundButton) compose.findViewById(R.id.safe_option_encrypted)).isChecked());
        shadowOf(compose).clickMenuItem(R.id.action_done);
        assertSentSealed(2, "secret plan");
        assertTrue(CertStore.hasCertificate(ALICE));

        sync();
        thread = openNewestThread(conversationList());
        final SingleMessageView message = shownMessage(thread);
        waitFor(() -> shownBody(message).contains("the secret plan"));
        LocalMessage opened = account.getLocalStore().getFolder("INBOX").getMessages().get(0);
        assertTrue(opened.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS));
        assertTrue(opened.isSet(Flag.X_SMIME_SIGNED_CHECK_SUCCESS));
    }

    @Test
    public void validationCodeTheServiceDidNotSendIsRefused() throws Exception {
        account.setNeedFetchCertificate(true);
        account.save(AccountManager.getInstance(app));
        deliver("service@certapi.example", "邮件证书验证", "验证码", CertificateServer.VALIDATE_HEADER, "123456");
        sync();

        MessageListBySubject thread = openNewestThread(conversationList());
        DialogFragment password = dialog(thread, MessageListBySubject.DIALOG_FETCH_CERTIFICATE_TAG);
        type(password, R.id.password, "cert-pass");
        type(password, R.id.re_password, "cert-pass");
        click(password, R.id.finish);
        DialogFragment error = dialog(thread, "ErrorDialog");
        assertTrue(error.getArguments().toString(), error.getArguments().toString().contains("没有请求过验证码"));
        assertFalse(CertStore.hasPrivateKey(ALICE));
        assertTrue(AccountManager.getInstance(app).getAccount(account.getUuid()).isSmimeValidationPending());
    }

    @Test
    public void encryptionNeedsTheOwnKeyAndEveryRecipientsCertificate() throws Exception {
        MessageCompose compose = compose(conversationList(), "Plan", "the secret plan", CAROL);
        CompoundButton encrypt = (CompoundButton) compose.findViewById(R.id.safe_option_encrypted);
        encrypt.setChecked(true);
        assertFalse(encrypt.isChecked());

        importCertificate();
        encrypt.setChecked(true);
        assertTrue(encrypt.isChecked());
        shadowOf(compose).clickMenuItem(R.id.action_done);
        waitFor(() -> toast() != null);
        assertTrue(toast(), toast().contains(CAROL));
        assertFalse(compose.isFinishing());
        assertEquals(0, server.greenMail.getReceivedMessages().length);
    }

    @Test
    public void signedMailChangedOnTheWayFailsItsCheck() throws Exception {
        importCertificate();
        account.setAlwaysSign(true);
        account.save(AccountManager.getInstance(app));
        shadowOf(compose(conversationList(), "Signed", "signed text", BOB)).clickMenuItem(R.id.action_done);
        waitFor(() -> server.greenMail.getReceivedMessages().length == 1);
        String signed = raw(server.greenMail.getReceivedMessages()[0]);
        assertTrue(signed.contains("multipart/signed"));
        deliver(signed.getBytes(StandardCharsets.UTF_8));
        deliver(signed.replace("Subject: Signed", "Subject: Changed").replace("signed text", "signed test")
                .getBytes(StandardCharsets.UTF_8));
        sync();

        for (LocalMessage mail : account.getLocalStore().getFolder("INBOX").getMessages()) {
            openForView(mail, false);
            LocalMessage checked = account.getLocalStore().getFolder("INBOX").getMessage(mail.getUid());
            boolean changed = "Changed".equals(mail.getSubject());
            assertEquals(mail.getSubject(), changed, checked.isSet(Flag.X_SMIME_SIGNED_CHECK_FAIL));
            assertEquals(mail.getSubject(), !changed, checked.isSet(Flag.X_SMIME_SIGNED_CHECK_SUCCESS));
        }
    }

    private ActivityController<MailboxSecuritySetupActivity> securitySettings() {
        return Robolectric.buildActivity(MailboxSecuritySetupActivity.class,
                new Intent(app, MailboxSecuritySetupActivity.class).putExtra("uuid", account.getUuid())).setup();
    }

    /**
     * The mailbox's own key and certificate, applied for and validated through CertStore; the
     * validation mail is then gone.
     */
    private void importCertificate() throws Exception {
        CertStore.requestPkcs12Email(ALICE);
        waitFor(() -> server.greenMail.getReceivedMessages().length == 1);
        String code = server.greenMail.getReceivedMessages()[0].getHeader(CertificateServer.VALIDATE_HEADER)[0];
        CertStore.validateAndImport(ALICE, "cert-pass", code);
        server.greenMail.purgeEmailFromAllMailboxes();
    }
}
