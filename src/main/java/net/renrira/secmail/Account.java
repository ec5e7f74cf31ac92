package net.renrira.secmail;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.SecretKey;

import net.renrira.secmail.crypto.LocalSecurity;
import net.renrira.secmail.search.LocalSearch;
import net.renrira.secmail.search.SearchField;
import net.renrira.secmail.search.SearchOperator;
import net.renrira.secmail.settings.check.LocalStore;
import net.renrira.secmail.store.AccountInfo;
import net.renrira.secmail.store.AccountInfoLoader;
import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.MessagingException;

/**
 * One mail account. Its state is the set of fields AccountPersister writes as "uuid.key"; the
 * constructor reads them back under the same keys, and saveExtras keeps the rest.
 */
public class Account implements SearchableSource {
    /**
     * The network types the per-network compression flags are kept for.
     */
    public static final String[] COMPRESSION_KEYS = {"MOBILE", "WIFI", "OTHER"};

    public static final String OUTBOX = "K9MAIL_INTERNAL_OUTBOX";

    public enum FolderMode {
        NONE, ALL, FIRST_CLASS, FIRST_AND_SECOND_CLASS, NOT_SECOND_CLASS
    }

    public enum ShowPictures {
        NEVER, ALWAYS, ONLY_FROM_CONTACTS
    }

    public enum Searchable {
        ALL, DISPLAYABLE, NONE
    }

    public enum QuoteStyle {
        PREFIX, HEADER
    }

    /**
     * Exchange policy handed down by the server; only its attachment limit is kept.
     */
    public static class Policy {
        private final int maxAttachmentSize;

        public Policy(int maxAttachmentSize) {
            this.maxAttachmentSize = maxAttachmentSize;
        }

        public int getMaxAttachmentSize() {
            return maxAttachmentSize;
        }
    }

    /**
     * How a new mail is announced: vibration, ring tone and light.
     */
    public static class NotificationSetting {
        boolean vibrate;
        int vibratePattern;
        int vibrateTimes = 5;
        boolean ring = true;
        String ringtone = "content://settings/system/notification_sound";
        boolean led = true;
        int ledColor = 0xff0000ff;

        public boolean isVibrate() {
            return vibrate;
        }

        public void setVibrate(boolean vibrate) {
            this.vibrate = vibrate;
        }

        public int getVibratePattern() {
            return vibratePattern;
        }

        public int getVibrateTimes() {
            return vibrateTimes;
        }

        public boolean isRing() {
            return ring;
        }

        public void setRing(boolean ring) {
            this.ring = ring;
        }

        public String getRingtone() {
            return ringtone;
        }

        public boolean isLed() {
            return led;
        }

        public int getLedColor() {
            return ledColor;
        }
    }

    final String uuid;
    String storeUri;
    String transportUri;
    String protocolVersion;
    String policyKey;
    Policy policy;
    String syncKey;
    String securityKey;
    long pingDuration;
    String emailFilter;
    String localStorageProvider;
    String description;
    String alwaysBcc;
    int automaticCheckIntervalMinutes = -1;
    int idleRefreshMinutes = 24;
    boolean pushPollOnConnect = true;
    int displayCount = 25;
    long lastAutomaticCheckTime;
    long latestOldMessageSeenTime;
    boolean notifyNewMail = true;
    boolean notifySelfNewMail = true;
    boolean notifySync = true;
    boolean notifySend;
    int deletePolicy;
    String inboxFolderName = "INBOX";
    String draftsFolderName = "Drafts";
    String sentFolderName = "Sent";
    String trashFolderName = "Trash";
    String archiveFolderName = "Archive";
    String spamFolderName = "Spam";
    String autoExpandFolderName = "INBOX";
    int accountNumber = -1;
    SortType sortType = SortType.SORT_DATE;
    Map<SortType, Boolean> sortAscending = new HashMap<SortType, Boolean>();
    ShowPictures showPictures = ShowPictures.NEVER;
    FolderMode folderDisplayMode = FolderMode.ALL;
    FolderMode folderSyncMode = FolderMode.ALL;
    FolderMode folderPushMode = FolderMode.NONE;
    FolderMode folderTargetMode = FolderMode.ALL;
    boolean signatureBeforeQuotedText;
    String expungePolicy = "EXPUNGE_IMMEDIATELY";
    boolean syncRemoteDeletions = true;
    int maxPushFolders = 10;
    Searchable searchableFolders = Searchable.ALL;
    int chipColor = 0xff0099cc;
    boolean goToUnreadMessageSearch;
    boolean notificationUnreadCount = true;
    boolean subscribedFoldersOnly;
    int maximumPolledMessageAge = -1;
    int maximumAutoDownloadMessageSize = 32768;
    MessageFormat messageFormat = MessageFormat.HTML;
    boolean messageFormatAuto;
    boolean messageReadReceipt;
    QuoteStyle quoteStyle = QuoteStyle.PREFIX;
    String quotePrefix = ">";
    boolean defaultQuotedTextShown = true;
    boolean replyAfterQuote;
    boolean stripSignature = true;
    String cryptoApp;
    boolean cryptoAutoSignature;
    boolean cryptoAutoEncrypt;
    boolean allowRemoteSearch;
    boolean remoteSearchFullText;
    int remoteSearchNumResults = 25;
    boolean enabled;
    boolean mApplyingCertificate;
    boolean mValidateIbc;
    String ibcGuid;
    String ibcForgetGuid;
    boolean markMessageAsReadOnView = true;
    boolean alwaysShowCcBcc;
    boolean alwaysSetupSignature;
    boolean alwaysSetupEncrypt;
    String ibcPassword;
    boolean isModifyPassword;
    boolean isLogined;
    boolean isNotRemind;
    NotificationSetting notificationSetting = new NotificationSetting();
    Map<String, Boolean> compressionMap = new HashMap<String, Boolean>();
    Set<String> syncFolders = new HashSet<String>();

    // kept by saveExtras
    private String email;
    private String name;
    private boolean ibcRegistered;
    private boolean passwordExpired;
    private boolean nicknamePrompted;
    private String signature;

    public int newMessageCount;
    public int moreMessageCount;

    /**
     * A new account with a fresh uuid; nothing is stored until save.
     */
    Account(Context context) {
        uuid = UUID.randomUUID().toString();
        draftsFolderName = context.getString(R.string.special_mailbox_name_drafts);
        sentFolderName = context.getString(R.string.special_mailbox_name_sent);
        trashFolderName = context.getString(R.string.special_mailbox_name_trash);
        archiveFolderName = context.getString(R.string.special_mailbox_name_archive);
        spamFolderName = context.getString(R.string.special_mailbox_name_spam);
        for (SortType type : SortType.values()) {
            sortAscending.put(type, false);
        }
        for (String key : COMPRESSION_KEYS) {
            compressionMap.put(key, true);
        }
        syncFolders.add(inboxFolderName);
    }

    /**
     * Reads a stored account back under the keys AccountPersister writes.
     */
    Account(SharedPreferences prefs, String uuid) {
        this.uuid = uuid;
        load(prefs);
    }

    final synchronized void load(SharedPreferences prefs) {
        String p = uuid + ".";
        storeUri = decrypt(prefs.getString(p + "storeUri", null));
        transportUri = decrypt(prefs.getString(p + "transportUri", null));
        protocolVersion = prefs.getString(p + "protocolVersion", null);
        policyKey = prefs.getString(p + "policyKey", null);
        policy = prefs.contains(p + "policySet") ? new Policy(prefs.getInt(p + "maxAttchmentSize", 0)) : null;
        syncKey = prefs.getString(p + "syncKey", null);
        securityKey = prefs.getString(p + "securityKey", null);
        pingDuration = prefs.getLong(p + "pingDuration", 0);
        emailFilter = prefs.getString(p + "emailFilter", null);
        localStorageProvider = prefs.getString(p + "localStorageProvider", null);
        description = prefs.getString(p + "description", null);
        alwaysBcc = prefs.getString(p + "alwaysBcc", null);
        automaticCheckIntervalMinutes = prefs.getInt(p + "automaticCheckIntervalMinutes", -1);
        idleRefreshMinutes = prefs.getInt(p + "idleRefreshMinutes", 24);
        pushPollOnConnect = prefs.getBoolean(p + "pushPollOnConnect", true);
        displayCount = prefs.getInt(p + "displayCount", 25);
        lastAutomaticCheckTime = prefs.getLong(p + "lastAutomaticCheckTime", 0);
        latestOldMessageSeenTime = prefs.getLong(p + "latestOldMessageSeenTime", 0);
        notifyNewMail = prefs.getBoolean(p + "notifyNewMail", true);
        notifySelfNewMail = prefs.getBoolean(p + "notifySelfNewMail", true);
        notifySync = prefs.getBoolean(p + "notifyMailCheck", true);
        notifySend = prefs.getBoolean(p + "notifyMailSend", false);
        deletePolicy = prefs.getInt(p + "deletePolicy", 0);
        inboxFolderName = prefs.getString(p + "inboxFolderName", "INBOX");
        draftsFolderName = prefs.getString(p + "draftsFolderName", draftsFolderName);
        sentFolderName = prefs.getString(p + "sentFolderName", sentFolderName);
        trashFolderName = prefs.getString(p + "trashFolderName", trashFolderName);
        archiveFolderName = prefs.getString(p + "archiveFolderName", archiveFolderName);
        spamFolderName = prefs.getString(p + "spamFolderName", spamFolderName);
        autoExpandFolderName = prefs.getString(p + "autoExpandFolderName", "INBOX");
        accountNumber = prefs.getInt(p + "accountNumber", 0);
        sortType = SortType.valueOf(prefs.getString(p + "sortTypeEnum", SortType.SORT_DATE.name()));
        sortAscending.put(sortType, prefs.getBoolean(p + "sortAscending", false));
        showPictures = ShowPictures.valueOf(prefs.getString(p + "showPicturesEnum", ShowPictures.NEVER.name()));
        folderDisplayMode = FolderMode.valueOf(prefs.getString(p + "folderDisplayMode", FolderMode.ALL.name()));
        folderSyncMode = FolderMode.valueOf(prefs.getString(p + "folderSyncMode", FolderMode.ALL.name()));
        folderPushMode = FolderMode.valueOf(prefs.getString(p + "folderPushMode", FolderMode.NONE.name()));
        folderTargetMode = FolderMode.valueOf(prefs.getString(p + "folderTargetMode", FolderMode.ALL.name()));
        signatureBeforeQuotedText = prefs.getBoolean(p + "signatureBeforeQuotedText", false);
        expungePolicy = prefs.getString(p + "expungePolicy", "EXPUNGE_IMMEDIATELY");
        syncRemoteDeletions = prefs.getBoolean(p + "syncRemoteDeletions", true);
        maxPushFolders = prefs.getInt(p + "maxPushFolders", 10);
        searchableFolders = Searchable.valueOf(prefs.getString(p + "searchableFolders", Searchable.ALL.name()));
        chipColor = prefs.getInt(p + "chipColor", 0xff0099cc);
        goToUnreadMessageSearch = prefs.getBoolean(p + "goToUnreadMessageSearch", false);
        notificationUnreadCount = prefs.getBoolean(p + "notificationUnreadCount", true);
        subscribedFoldersOnly = prefs.getBoolean(p + "subscribedFoldersOnly", false);
        maximumPolledMessageAge = prefs.getInt(p + "maximumPolledMessageAge", -1);
        maximumAutoDownloadMessageSize = prefs.getInt(p + "maximumAutoDownloadMessageSize", 32768);
        messageFormatAuto = prefs.getBoolean(p + "messageFormatAuto", false);
        messageFormat = messageFormatAuto ? MessageFormat.AUTO
                : MessageFormat.valueOf(prefs.getString(p + "messageFormat", MessageFormat.HTML.name()));
        messageReadReceipt = prefs.getBoolean(p + "messageReadReceipt", false);
        quoteStyle = QuoteStyle.valueOf(prefs.getString(p + "quoteStyle", QuoteStyle.PREFIX.name()));
        quotePrefix = prefs.getString(p + "quotePrefix", ">");
        defaultQuotedTextShown = prefs.getBoolean(p + "defaultQuotedTextShown", true);
        replyAfterQuote = prefs.getBoolean(p + "replyAfterQuote", false);
        stripSignature = prefs.getBoolean(p + "stripSignature", true);
        cryptoApp = prefs.getString(p + "cryptoApp", null);
        cryptoAutoSignature = prefs.getBoolean(p + "cryptoAutoSignature", false);
        cryptoAutoEncrypt = prefs.getBoolean(p + "cryptoAutoEncrypt", false);
        allowRemoteSearch = prefs.getBoolean(p + "allowRemoteSearch", false);
        remoteSearchFullText = prefs.getBoolean(p + "remoteSearchFullText", false);
        remoteSearchNumResults = prefs.getInt(p + "remoteSearchNumResults", 25);
        enabled = prefs.getBoolean(p + "enabled", true);
        mApplyingCertificate = prefs.getBoolean(p + "mApplyingCertificate", false);
        mValidateIbc = prefs.getBoolean(p + "mValidateIbc", false);
        ibcGuid = prefs.getString(p + "ibcGuid", null);
        ibcForgetGuid = prefs.getString(p + "ibcForgetGuid", null);
        markMessageAsReadOnView = prefs.getBoolean(p + "markMessageAsReadOnView", true);
        alwaysShowCcBcc = prefs.getBoolean(p + "alwaysShowCcBcc", false);
        alwaysSetupSignature = prefs.getBoolean(p + "alwaysSetupSignature", false);
        alwaysSetupEncrypt = prefs.getBoolean(p + "alwaysSetupEncrypt", false);
        ibcPassword = prefs.getString(uuid + "ibcPassword", null);
        isModifyPassword = prefs.getBoolean(uuid + "isModifyPassword", false);
        isLogined = prefs.getBoolean(uuid + "isLogined", false);
        isNotRemind = prefs.getBoolean(uuid + "isNotRemind", false);
        notificationSetting.vibrate = prefs.getBoolean(p + "vibrate", false);
        notificationSetting.vibratePattern = prefs.getInt(p + "vibratePattern", 0);
        notificationSetting.vibrateTimes = prefs.getInt(p + "vibrateTimes", 5);
        notificationSetting.ring = prefs.getBoolean(p + "ring", true);
        notificationSetting.ringtone = prefs.getString(p + "ringtone", notificationSetting.ringtone);
        notificationSetting.led = prefs.getBoolean(p + "led", true);
        notificationSetting.ledColor = prefs.getInt(p + "ledColor", notificationSetting.ledColor);
        for (String key : COMPRESSION_KEYS) {
            compressionMap.put(key, prefs.getBoolean(p + "useCompression." + key, true));
        }
        syncFolders.clear();
        // the inbox announces new mail unless other folders are stored
        String folders = prefs.getString(uuid + "syncFolders", inboxFolderName);
        if (folders != null) {
            for (String folder : folders.split(";")) {
                if (folder.length() > 0) {
                    syncFolders.add(folder);
                }
            }
        }
        email = prefs.getString(p + "email", null);
        name = prefs.getString(p + "name", null);
        ibcRegistered = prefs.getBoolean(p + "ibcRegistered", false);
        passwordExpired = prefs.getBoolean(p + "passwordExpired", false);
        nicknamePrompted = prefs.getBoolean(p + "nicknamePrompted", false);
        signature = prefs.getString(p + "signature", null);
    }

    private static String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            return LocalSecurity.decryptString(value, (SecretKey) null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The keys AccountPersister leaves to the account; committed with the rest.
     */
    final synchronized void saveExtras(SharedPreferences prefs, SharedPreferences.Editor editor) {
        String p = uuid + ".";
        editor.putString(p + "email", email);
        editor.putString(p + "name", name);
        editor.putBoolean(p + "ibcRegistered", ibcRegistered);
        editor.putBoolean(p + "passwordExpired", passwordExpired);
        editor.putBoolean(p + "nicknamePrompted", nicknamePrompted);
        editor.putString(p + "signature", signature);
    }

    /**
     * Removes every key of this account; the uuid list is the caller's.
     */
    final void delete(SharedPreferences.Editor editor, SharedPreferences prefs) {
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(uuid)) {
                editor.remove(key);
            }
        }
    }

    public final void save(AccountManager manager) {
        new AccountPersister(this, manager).run();
    }

    @Override
    public final String getUuid() {
        return uuid;
    }

    @Override
    public final synchronized String getDescription() {
        return description != null ? description : email;
    }

    public final synchronized void setDescription(String description) {
        this.description = description;
    }

    public final synchronized String getEmail() {
        return email;
    }

    public final synchronized void setEmail(String email) {
        this.email = email;
    }

    public final synchronized String getName() {
        return name;
    }

    public final synchronized void setName(String name) {
        this.name = name;
    }

    public final synchronized int getAccountNumber() {
        return accountNumber;
    }

    public final boolean isAnIdentity(Address address) {
        return address != null && email != null && email.equalsIgnoreCase(address.getAddress());
    }

    public final synchronized String getStoreUri() {
        return storeUri;
    }

    public final synchronized void setStoreUri(String storeUri) {
        this.storeUri = storeUri;
    }

    public final synchronized void setTransportUri(String transportUri) {
        this.transportUri = transportUri;
    }

    public final synchronized String getTransportUri() {
        return transportUri;
    }

    /**
     * The mail time range ("1" one day ... "6" three months, as Exchange numbers its filters);
     * null when every mail is kept.
     */
    public final synchronized String getProtocolType() {
        return emailFilter;
    }

    public final synchronized void setProtocolType(String type) {
        emailFilter = type;
    }

    /**
     * Forgets the Exchange sync state, so the next sync starts over.
     */
    public final synchronized void resetEasSyncState() {
        syncKey = null;
        policyKey = null;
        policy = null;
    }

    public final AccountInfoLoader getAccountInfoLoader() throws MessagingException {
        return AccountInfoLoader.getStore(this);
    }

    public final LocalStore getLocalStore() throws MessagingException {
        return AccountInfoLoader.getLocalStore(this, Secmail.appContext);
    }

    public final synchronized boolean isPasswordStored() {
        try {
            AccountInfo info = AccountInfoLoader.parseStoreUri(storeUri);
            return info.password != null && info.password.length() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public final synchronized void setPasswordExpired(boolean expired) {
        passwordExpired = expired;
    }

    /**
     * The server check passed with the stored password.
     */
    public final synchronized void markVerified() {
        passwordExpired = false;
    }

    public final synchronized void markSetupComplete() {
        enabled = true;
    }

    public final synchronized boolean isAvailable() {
        return enabled;
    }

    /**
     * 0 deletes on this device only (POP3), 2 deletes on the server too (IMAP, Exchange).
     */
    public final synchronized void setDeletePolicy(int policy) {
        deletePolicy = policy;
    }

    public final synchronized int getDeletePolicy() {
        return deletePolicy;
    }

    public final synchronized String getInboxFolderName() {
        return inboxFolderName;
    }

    public final String getOutboxFolderName() {
        return OUTBOX;
    }

    public final synchronized String getDraftsFolderName() {
        return draftsFolderName;
    }

    public final synchronized void setDraftsFolderName(String name) {
        draftsFolderName = name;
    }

    public final synchronized String getSentFolderName() {
        return sentFolderName;
    }

    public final synchronized void setSentFolderName(String name) {
        sentFolderName = name;
    }

    public final synchronized String getTrashFolderName() {
        return trashFolderName;
    }

    public final synchronized void setTrashFolderName(String name) {
        trashFolderName = name;
    }

    public final synchronized String getSpamFolderName() {
        return spamFolderName;
    }

    public final synchronized void setSpamFolderName(String name) {
        spamFolderName = name;
    }

    public final synchronized void setArchiveFolderName(String name) {
        archiveFolderName = name;
    }

    /**
     * The folders that announce new mail.
     */
    public final synchronized Set<String> getAlarmFolders() {
        return new HashSet<String>(syncFolders);
    }

    public final synchronized void addAlarmFolder(String folder) {
        syncFolders.add(folder);
    }

    public final synchronized void removeAlarmFolder(String folder) {
        syncFolders.remove(folder);
    }

    /**
     * Whether new mail of the alarm folders is notified; mail sent by the account itself only with
     * notifySelfNewMail.
     */
    public final synchronized boolean isNotifyNewMail() {
        return notifyNewMail;
    }

    public final synchronized void setNotifyNewMail(boolean notify) {
        notifyNewMail = notify;
    }

    public final synchronized boolean isNotifySelfNewMail() {
        return notifySelfNewMail;
    }

    public final synchronized NotificationSetting getNotificationSetting() {
        return notificationSetting;
    }

    /**
     * Leaves the trash, spam, drafts and the outbox out of a search.
     */
    public final void applyFolderFilter(LocalSearch search) {
        search.and(SearchField.FOLDER, getTrashFolderName(), SearchOperator.NOT_EQUALS);
        search.and(SearchField.FOLDER, getSpamFolderName(), SearchOperator.NOT_EQUALS);
        search.and(SearchField.FOLDER, getDraftsFolderName(), SearchOperator.NOT_EQUALS);
        search.and(SearchField.FOLDER, OUTBOX, SearchOperator.NOT_EQUALS);
    }

    /**
     * Limits a search to this account.
     */
    public final void applyAccountFilter(LocalSearch search) {
        search.addAccountUuid(uuid);
    }

    /**
     * The mail check interval in minutes, as chosen in the main settings.
     */
    public final synchronized void applyOption(int minutes) {
        automaticCheckIntervalMinutes = minutes;
    }

    public final synchronized int getAutomaticCheckIntervalMinutes() {
        return automaticCheckIntervalMinutes;
    }

    /**
     * The personal signature set in the mailbox settings; null when none was set.
     */
    public final synchronized String getSignature() {
        return signature;
    }

    public final synchronized void setSignature(String signature) {
        this.signature = signature;
    }

    public final synchronized boolean isIbcRegistered() {
        return ibcRegistered;
    }

    public final synchronized void markIbcRegistered() {
        ibcRegistered = true;
    }

    public final synchronized boolean isMarkMessageAsReadOnView() {
        return markMessageAsReadOnView;
    }

    public final synchronized boolean isIbcValidated() {
        return mValidateIbc;
    }

    public final synchronized void onIbcValidated() {
        mValidateIbc = true;
    }

    /**
     * Whether the IBC key has been downloaded to this device.
     */
    public final synchronized boolean isActivated() {
        return isLogined;
    }

    public final synchronized void markDownloaded() {
        isLogined = true;
    }

    /**
     * The IBC password kept for this mailbox, or null.
     */
    public final synchronized String getIbcKey() {
        return ibcPassword;
    }

    public final synchronized void deleteIbcKey() {
        ibcPassword = null;
    }

    /**
     * The GUID sent with the IBC registration; the activation mail carries it back.
     */
    public final synchronized String getIbcGuid() {
        return ibcGuid;
    }

    public final synchronized void setIbcGuid(String guid) {
        ibcGuid = guid;
    }

    public final synchronized String getForgetGuid() {
        return ibcForgetGuid;
    }

    public final synchronized void setForgetGuid(String guid) {
        ibcForgetGuid = guid;
    }

    /**
     * The IBC password may now be reset through the bound phone.
     */
    public final synchronized void enableTwoFactor() {
        isModifyPassword = true;
    }

    /**
     * An S/MIME certificate was applied for and waits for its validation mail.
     */
    public final synchronized boolean isSmimeValidationPending() {
        return mApplyingCertificate;
    }

    public final synchronized void setNeedFetchCertificate(boolean need) {
        mApplyingCertificate = need;
    }

    /**
     * Certificates are looked up in the CertStore on each use and the account keeps none, so there
     * is nothing to reload here.
     */
    public final void reloadCertificates() {
    }

    public final synchronized boolean isAlwaysSign() {
        return cryptoAutoSignature;
    }

    public final synchronized void setAlwaysSign(boolean sign) {
        cryptoAutoSignature = sign;
    }

    public final synchronized boolean isAlwaysEncrypt() {
        return cryptoAutoEncrypt;
    }

    public final synchronized void setAlwaysEncrypt(boolean encrypt) {
        cryptoAutoEncrypt = encrypt;
    }

    /**
     * Offers IBC encryption while the key of this mailbox is not on the device.
     */
    public final synchronized boolean showEncryptionBanner() {
        return "ibc".equals(Secmail.getCryptoMode()) && !isLogined;
    }

    public final synchronized boolean isDownloadOnMobileAllowed() {
        return isNotRemind;
    }

    public final synchronized void setNetworkWarningSuppressed(boolean suppressed) {
        isNotRemind = suppressed;
    }

    public final synchronized boolean isNicknamePrompted() {
        return nicknamePrompted;
    }

    public final synchronized void markNicknamePrompted() {
        nicknamePrompted = true;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof Account && ((Account) o).uuid.equals(uuid);
    }

    @Override
    public final int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public final String toString() {
        return getDescription();
    }
}
