package net.renrira.secmail.crypto;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.velrolor.SecurityEngineException;
import com.velrolor.SecurityEngineParent;
import com.velrolor.api.SecEngineException;

import net.renrira.secmail.Account;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.helper.Logger;

/**
 * The IBC identity of a mailbox over the velrolor security engine: member status, registration activated by
 * mail, key download and login, two-factor phone binding, one-time codes, reset and change of the password.
 * Every failure is the engine's SecEngineException (its status and text).
 */
public final class IbcUtil {
    private static final String TAG = "IbcUtil";
    private static final String FORGET_PASSWORD_URL = "https://www.accounts.example/account/fetchPWD1.jsp";

    private static IbcUtil instance;

    private final Application application;
    private final SecurityEngineParent engine;

    private IbcUtil(Application application, SecurityEngineParent engine) {
        this.application = application;
        this.engine = engine;
    }

    /**
     * The engine of the running application, started on first use without its proxy; null when it can't start.
     */
    public static synchronized IbcUtil getInstance() {
        Application application = Secmail.appContext;
        if (application != null && (instance == null || instance.application != application)) {
            SecurityEngineParent engine = new SecurityEngineParent();
            try {
                engine.initSecurityEngine(application, false);
                instance = new IbcUtil(application, engine);
            } catch (SecEngineException e) {
                Logger.e(TAG, "security engine failed to start", e);
                instance = null;
            }
        }
        return instance;
    }

    private static SecEngineException wrap(SecurityEngineException e) {
        return new SecEngineException(e.getStatus());
    }

    /**
     * Whether the private key of this address is on the device.
     */
    public boolean hasKey(String email) {
        try {
            String[] users = engine.enumUsers();
            if (users != null && email != null) {
                for (String user : users) {
                    if (user.equals(email.toLowerCase())) {
                        return true;
                    }
                }
            }
        } catch (SecEngineException e) {
            Logger.e(TAG, "hasKey", e);
        }
        return false;
    }

    public boolean isUserLogined(String email) {
        return email != null && email.equalsIgnoreCase(engine.mSecurityEngine.GetEngineStringAttribute(7));
    }

    /**
     * Logs in with the key on the device, or downloads it from the key server.
     */
    public void login(String email, String password) throws SecEngineException {
        engine.loginLocalDevice(email, password);
    }

    /**
     * As login, at the key server of the domain that holds this key.
     */
    public void loginWithKey(String email, String password, MemberInfo key) throws SecEngineException {
        if (key.getDomain() != null && key.getDomain().length() > 0) {
            engine.setIBCServer(key.getDomain());
        }
        login(email, password);
    }

    /**
     * Asks for an identity; the activation mail carries the guid back with the code.
     */
    public void registerMailIdEx(String email, String password, String guid) throws SecEngineException {
        try {
            engine.mSecurityEngine.RegisterMailIdEx(email, password, guid);
        } catch (SecurityEngineException e) {
            throw wrap(e);
        }
    }

    public void activateIdentityAndDownload(String email, String password, String code) throws SecEngineException {
        engine.activeMobileIdAndDownloadKey(email, password, code);
    }

    /**
     * 1 a member (log in), 2 not a member (register), 3 a member that must bind a phone first.
     */
    public int getMemberStatus(Account account) throws SecEngineException {
        try {
            return engine.mSecurityEngine.GetMemberStatus(account.getEmail());
        } catch (SecurityEngineException e) {
            throw wrap(e);
        }
    }

    /**
     * Changes the password at the key server and of the key on the device, logging in first when needed.
     */
    public void modifyPassword(String userId, String oldPassword, String newPassword) throws SecEngineException {
        if (!isUserLogined(userId)) {
            engine.loginLocalDevice(userId, oldPassword);
        }
        engine.changePassword(oldPassword, newPassword);
    }

    /**
     * Sends a one-time code: channel 1 by mail (extension is that mail's extra header), 8 by SMS; operation 3 binds
     * the given phone (the password is checked), 0 resets the password through the bound one.
     */
    public void startTwoFactorAuth(String userId, String password, int operation, int channel, String phone,
            String extension) throws SecEngineException {
        try {
            engine.mSecurityEngine.StartTwoFactorAuth(userId, password, operation, channel, phone, extension);
        } catch (SecurityEngineException e) {
            throw wrap(e);
        }
    }

    /**
     * Binds the phone with the SMS code sent to it.
     */
    public void setKeyProtection(String userId, String password, String phone, String code) throws SecEngineException {
        try {
            engine.mSecurityEngine.SetKeyProtection(userId, password, phone, code);
        } catch (SecurityEngineException e) {
            throw wrap(e);
        }
    }

    /**
     * A new password by the code of the reset mail. The mobile is left empty: codes go to the bound phone.
     */
    public void resetPasswordByAuthCode(String userId, String authCode, String mobile, String newPassword)
            throws SecEngineException {
        try {
            engine.mSecurityEngine.ResetPasswordByAuthCode(userId, authCode, null, newPassword);
        } catch (SecurityEngineException e) {
            throw wrap(e);
        }
    }

    /**
     * As resetPasswordByAuthCode, also with the SMS code sent to the bound phone.
     */
    public void resetPasswordByAuthCodeEx(String userId, String authCode, String mobile, String newPassword,
            String oldPassword, String smsCode) throws SecEngineException {
        try {
            engine.mSecurityEngine.ResetPasswordByAuthCode(userId, authCode, smsCode, newPassword);
        } catch (SecurityEngineException e) {
            throw wrap(e);
        }
    }

    /**
     * Protects the mail file srcPath into dstPath for its recipients (type 3: signed, then encrypted), as the
     * user logged in.
     */
    public void encryptSignMailFile(String srcPath, int type, String dstPath) throws SecEngineException {
        try {
            engine.mSecurityEngine.EncryptSignMailFile(srcPath, type, dstPath, "");
        } catch (SecurityEngineException e) {
            throw wrap(e);
        }
    }

    /**
     * Opens a mail file that encryptSignMailFile made, with the key of the user logged in, into dstPath.
     *
     * @return the signers, ';' between them
     */
    public String decryptSignMailFile(String srcPath, String dstPath) throws SecEngineException {
        try {
            return engine.mSecurityEngine.DecryptSignMailFile(srcPath, dstPath);
        } catch (SecurityEngineException e) {
            throw wrap(e);
        }
    }

    public void openForgetPasswordPage(Activity activity, String email) {
        String url = FORGET_PASSWORD_URL;
        if (email != null && email.length() > 0) {
            url += "?email=" + Uri.encode(email);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
