package net.renrira.secmail;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.renrira.secmail.config.AppConfig;
import net.renrira.secmail.config.ConfigLoader;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.crypto.CertStore;
import net.renrira.secmail.crypto.LocalSecurity;
import net.renrira.secmail.sms.SmsObserver;

/**
 * The mail application: starts the security, configuration and mail parts and keeps the global
 * settings, which are stored in the AccountManager preferences.
 */
public class Secmail extends Application {
    /**
     * The application, set in onCreate.
     */
    public static Application appContext;

    /**
     * MIME patterns of attachments that may be opened or downloaded.
     */
    public static final String[] ACCEPTABLE_VIEW_TYPES = {"*/*"};
    public static final String[] UNACCEPTABLE_VIEW_TYPES = {};
    public static final String[] ACCEPTABLE_DOWNLOAD_TYPES = {"*/*"};
    public static final String[] UNACCEPTABLE_DOWNLOAD_TYPES = {};

    /**
     * Messages being decrypted, by account uuid + uid.
     */
    public static Map<String, Object> decryptingMessages = new ConcurrentHashMap<String, Object>();

    /**
     * Failed logins and failed verifications; five of them ask for a captcha.
     */
    public static int authFailedCount;
    public static int verifyErrorCount;

    private static String cryptoMode = "ibc";
    private static String channel = "ibc";
    private static long lastUpdateCheckTime;
    private static boolean contactLookupEnabled = true;
    private static boolean notificationAvatar = true;
    private static boolean quietNight;
    private static String certificateUrl;
    private static int lockAttemptsLeft = 5;

    private String updateInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        CertStore.setContext(this);
        LocalSecurity.init(this);
        takeConfig(ConfigLoader.load(this));
        new CrashHandler(this).install();
        loadSettings(AccountManager.getInstance(this).getPreferences());
        MessagingController.initialize(this);
        // The remote wipe arrives as an SMS.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, new SmsObserver(this));
    }

    /**
     * The settings of the build (assets/AppConfig.json): the crypto mode and the channel.
     */
    protected static void takeConfig(AppConfig config) {
        cryptoMode = config.cryptoMode;
        channel = config.channel;
    }

    private static void loadSettings(SharedPreferences prefs) {
        lastUpdateCheckTime = prefs.getLong("lastUpdateCheckTime", 0);
        contactLookupEnabled = prefs.getBoolean("contactLookupEnabled", true);
        notificationAvatar = prefs.getBoolean("notificationAvatar", true);
        quietNight = prefs.getBoolean("quietNight", false);
        certificateUrl = prefs.getString("certificateUrl", null);
        lockAttemptsLeft = prefs.getInt("lockAttemptsLeft", 5);
    }

    /**
     * Puts the global settings into the editor; the caller commits.
     */
    public static void writeSettings(SharedPreferences.Editor editor) {
        editor.putLong("lastUpdateCheckTime", lastUpdateCheckTime);
        editor.putBoolean("contactLookupEnabled", contactLookupEnabled);
        editor.putBoolean("notificationAvatar", notificationAvatar);
        editor.putBoolean("quietNight", quietNight);
        editor.putString("certificateUrl", certificateUrl);
        editor.putInt("lockAttemptsLeft", lockAttemptsLeft);
    }

    /**
     * Writes the global settings and commits them.
     */
    public static void saveSettings(Context context) {
        new GlobalSettingsSaver((Secmail) context.getApplicationContext()).run();
    }

    /**
     * "ibc" for IBC encryption, anything else for S/MIME.
     */
    public static String getCryptoMode() {
        return cryptoMode;
    }

    /**
     * The distribution channel; "ibc" takes the main update line.
     */
    public static String getChannel() {
        return channel;
    }

    public static long getLastUpdateCheckTime() {
        return lastUpdateCheckTime;
    }

    public static void setLastUpdateCheckTime(long time) {
        lastUpdateCheckTime = time;
    }

    public static boolean isContactLookupEnabled() {
        return contactLookupEnabled;
    }

    /**
     * The alarm screen's switches: the sender's avatar as the new-mail notification's picture, and
     * no sound or vibration at night.
     */
    public static boolean isNotificationAvatar() {
        return notificationAvatar;
    }

    public static void setNotificationAvatar(boolean avatar) {
        notificationAvatar = avatar;
    }

    public static boolean isQuietNight() {
        return quietNight;
    }

    public static void setQuietNight(boolean quiet) {
        quietNight = quiet;
    }

    public static boolean isReady() {
        return appContext != null;
    }

    /**
     * Whether the mail part is in use: at least one account is set up.
     */
    public static boolean isActive() {
        return appContext != null && AccountManager.getInstance(appContext).getAccounts().length > 0;
    }

    /**
     * Where attachments are saved.
     */
    public static String getAttachmentDefaultPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    /**
     * After accounts were set up or removed. Background mail checks are started here by the
     * remote part of the controller; the local part has nothing to start.
     */
    public static void updateServices(Context context) {
    }

    public static void onAccountsChanged(Context context) {
        updateServices(context);
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String info) {
        updateInfo = info;
    }

    /**
     * The cached update information has been dealt with.
     */
    public void onUpdateChecked() {
        updateInfo = null;
    }

    /**
     * The number of gesture attempts left before the lock asks for the mail password.
     */
    public void resetLockTimer(int attempts) {
        lockAttemptsLeft = attempts;
        saveSettings(this);
    }

    public static int getLockAttemptsLeft() {
        return lockAttemptsLeft;
    }

    public String getCertificateUrl() {
        return certificateUrl;
    }
}
