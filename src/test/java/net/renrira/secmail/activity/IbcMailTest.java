package net.renrira.secmail.activity;

import static net.renrira.secmail.TestUi.click;
import static net.renrira.secmail.TestUi.dialog;
import static net.renrira.secmail.TestUi.started;
import static net.renrira.secmail.TestUi.type;
import static net.renrira.secmail.TestUi.waitFor;
import static net.renrira.secmail.TestUi.waitForToast;
import static net.renrira.secmail.activity.Mailbox.shownBody;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.CompoundButton;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.velrolor.SecurityEngine;
import com.velrolor.api.SecEngineException;

import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.activity.setup.MailboxSecuritySetupActivity;
import net.renrira.secmail.crypto.IbcUtil;
import net.renrira.secmail.settings.check.LocalMessage;
import net.renrira.secmail.store.Flag;
import net.renrira.secmail.view.SingleMessageView;

/**
 * IBC mail through the security engine stand-in: compose seals the mail for its recipients
 * and the thread opens it with the reader's key, logging the reader in when the key is not here;
 * a mail sealed for others or changed stays closed; the activation code of a mail opened in the
 * thread activates the identity.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IbcMailTest extends SecureMailScreens {
    @Test
    public void composeSealsTheMailAndTheThreadOpensIt() throws Exception {
        engineMember(ALICE, "ibc-pass1");
        engineMember(BOB, "ibc-pass2");
        MessageCompose compose = compose(conversationList(), "Plan", "the secret plan", BOB, ALICE);
        CompoundButton encrypt = (CompoundButton) compose.findViewById(R.id.safe_option_encrypted);

        // the mailbox's key is not here: encryption stays off and the security settings are offered
        encrypt.setChecked(true);
        assertFalse(encrypt.isChecked());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started(compose, MailboxSecuritySetupActivity.class);
        IbcUtil.getInstance().login(ALICE, "ibc-pass1");
        encrypt.setChecked(true);
        assertTrue(encrypt.isChecked());
        shadowOf(compose).clickMenuItem(R.id.action_done);

        assertSentSealed(2, "secret plan");

        sync();
        MessageListBySubject thread = openNewestThread(conversationList());
        SingleMessageView message = shownMessage(thread);
        assertTrue(shownBody(message).contains(thread.getString(R.string.ibc_download_all_content)));
        message.findViewById(R.id.download_all).performClick();
        // on mobile data the download asks first
        click(dialog(thread, "dialog9"), R.id.finish);
        waitFor(() -> shownBody(message).contains("the secret plan"));
        LocalMessage opened = account.getLocalStore().getFolder("INBOX").getMessages().get(0);
        assertTrue(opened.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS));
        assertTrue(opened.isSet(Flag.X_SMIME_SIGNED_CHECK_SUCCESS));
    }

    @Test
    public void threadLogsTheReaderInThenOpensTheMail() throws Exception {
        engineMember(ALICE, "ibc-pass1");
        engineMember(BOB, "ibc-pass2");
        deliver(sealedByBob("Plan", "the secret plan", ALICE));
        sync();
        assertFalse(IbcUtil.getInstance().hasKey(ALICE));

        MessageListBySubject thread = openNewestThread(conversationList());
        SingleMessageView message = shownMessage(thread);
        message.findViewById(R.id.download_all).performClick();
        DialogFragment login = dialog(thread, "dialog5");
        type(login, R.id.ibc_password, "ibc-pass1");
        click(login, R.id.finish);
        waitFor(() -> shownBody(message).contains("the secret plan"));
        assertTrue(IbcUtil.getInstance().hasKey(ALICE));
    }

    @Test
    public void mailSealedForOthersOrChangedStaysClosed() throws Exception {
        engineMember(ALICE, "ibc-pass1");
        engineMember(BOB, "ibc-pass2");
        deliver(sealedByBob("Others", "not for alice", CAROL));
        String sealed = new String(sealedByBob("Changed", "changed on the way", ALICE), StandardCharsets.US_ASCII);
        int at = sealed.length() - 40;
        deliver((sealed.substring(0, at) + (sealed.charAt(at) == 'A' ? 'B' : 'A') + sealed.substring(at + 1))
                .getBytes(StandardCharsets.US_ASCII));
        IbcUtil.getInstance().login(ALICE, "ibc-pass1");
        sync();

        for (LocalMessage mail : account.getLocalStore().getFolder("INBOX").getMessages()) {
            assertTrue(mail.isSet(Flag.X_IBC_OLYM));
            assertTrue(mail.getSubject(), openForView(mail, true) instanceof SecEngineException);
            LocalMessage stored = account.getLocalStore().getFolder("INBOX").getMessage(mail.getUid());
            assertTrue(stored.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_FAIL));
            assertFalse(stored.isSet(Flag.X_SMIME_ENCRYPTED_CHECK_SUCCESS));
        }
    }

    @Test
    public void activationCodeOfAMailInTheThreadActivatesTheIdentity() throws Exception {
        SecurityEngine.addUser(app.getFilesDir().getParent(), ALICE, "ibc-pass1", "246810");
        account.setIbcGuid("guid-1");
        account.save(AccountManager.getInstance(app));
        deliver("ibc@key.example", "激活", "激活邮件", "X-IBC-VeriCode", "246810", "X-IBC-REGGUID", "guid-1");
        sync();

        MessageListBySubject thread = openNewestThread(conversationList());
        DialogFragment login = dialog(thread, "dialog5");
        type(login, R.id.ibc_password, "ibc-wrong");
        click(login, R.id.finish);
        waitForToast(thread.getString(R.string.ibc_password_error));
        login = dialog(thread, "dialog5");
        type(login, R.id.ibc_password, "ibc-pass1");
        click(login, R.id.finish);
        dialog(thread, "FetchingOkDialog");
        assertNull(engineServer().getProperty(ALICE + ".code"));
        assertTrue(IbcUtil.getInstance().hasKey(ALICE));
        assertTrue(AccountManager.getInstance(app).getAccount(account.getUuid()).isIbcValidated());
    }

    /**
     * A mail from bob sealed by the engine, logged in as bob, for the recipient (and bob).
     */
    private byte[] sealedByBob(String subject, String text, String to) throws Exception {
        IbcUtil.getInstance().login(BOB, "ibc-pass2");
        File plain = new File(app.getCacheDir(), "plain.eml");
        File sealed = new File(app.getCacheDir(), "sealed.eml");
        FileOutputStream out = new FileOutputStream(plain);
        try {
            out.write(("From: Bob <" + BOB + ">\r\nTo: " + to + "\r\nSubject: " + subject
                    + "\r\nDate: Mon, 2 Dec 2024 10:00:00 +0000\r\nMIME-Version: 1.0\r\n"
                    + "Content-Type: text/plain; charset=utf-8\r\n\r\n" + text + "\r\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        IbcUtil.getInstance().encryptSignMailFile(plain.getPath(), 3, sealed.getPath());
        return Files.readAllBytes(sealed.toPath());
    }
}
