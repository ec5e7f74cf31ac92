/*
 * Saves one Account into the shared preferences held by AccountManager. When the account's uuid is
 * not yet in the comma-separated accountUuids list, it first picks an account number and appends
 * the uuid to that list. Every setting is then written under a key built from the uuid. The store
 * and transport URIs are encrypted through LocalSecurity, and compression flags, extras from
 * saveExtras and the sync folder list are added last. All writes go into one editor and reach
 * storage together at the single commit at the end.
 */
package net.renrira.secmail;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Iterator;

import javax.crypto.SecretKey;

import net.renrira.secmail.crypto.LocalSecurity;

/**
 * Does its work only in run(); the caller decides which thread runs it, and commit() blocks that
 * thread until the preferences are written.
 */
final class AccountPersister implements Runnable {
    /**
     * Account to save; run() also changes its accountNumber and messageFormatAuto fields, not only
     * reads them.
     */
    final Account account;
    /**
     * Source of the SharedPreferences read and written, and of the account list used to pick a
     * number.
     */
    private final AccountManager preferences;

    AccountPersister(Account account, AccountManager preferences) {
        this.account = account;
        this.preferences = preferences;
    }

    /**
     * The uuid list is read from preferences on each call, so numbering and the append see
     * whatever was committed before.
     */
    public final void run() {
        int i = 0;
        SharedPreferences.Editor editor = preferences.getPreferences().edit();
        // A plain substring test on the joined uuid list, so any occurrence of this uuid in the
        // string counts as already registered and skips numbering.
        if (!preferences.getPreferences().getString("accountUuids", "").contains(account.uuid)) {
            int index;
            Account[] accounts = preferences.getAccounts();
            // Numbers of all accounts the manager returns, sorted ascending so the loop below can
            // walk them in order.
            int[] accountNumbers = new int[accounts.length];
            for (index = 0; index < accounts.length; index++) {
                accountNumbers[index] = accounts[index].getAccountNumber();
            }
            Arrays.sort(accountNumbers);
            int length = accountNumbers.length;
            index = 0;
            // Take the lowest account number not yet in use
            while (index < length) {
                int number = accountNumbers[index];
                // The loop advances while each number is at most one above the current value, then
                // the increment lands on the first gap; e.g. starting at -1 with [0, 1, 3], the
                // value moves to 0, then 1, stops at 3 since 3 > 2, and ends as 2. Repeated
                // numbers leave the value unchanged, and an empty list gives the starting value
                // plus one.
                if (number > account.accountNumber + 1) {
                    break;
                }
                account.accountNumber = number;
                index++;
            }
            account.accountNumber++;
            String accountUuids = preferences.getPreferences().getString("accountUuids", "");
            Object[] formatArgs = new Object[3];
            formatArgs[0] = accountUuids;
            // A comma goes in only when the list already holds something: "a" plus uuid b gives
            // "a,b", while an empty list gives just "b".
            formatArgs[1] = accountUuids.length() != 0 ? "," : "";
            formatArgs[2] = account.uuid;
            editor.putString("accountUuids", String.format("%s%s%s", formatArgs));
        }
        // If either encryption throws, the trace is printed and neither URI key is written in this
        // pass, since both puts follow both encryptions; the remaining settings are still saved.
        try {
            String storeUri = LocalSecurity.encryptString(this.account.storeUri, (SecretKey) null);
            String transportUri = LocalSecurity.encryptString(this.account.transportUri, (SecretKey) null);
            editor.putString(this.account.uuid + ".storeUri", storeUri);
            editor.putString(this.account.uuid + ".transportUri", transportUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.putString(account.uuid + ".protocolVersion",
                account.protocolVersion);
        editor.putString(account.uuid + ".policyKey", account.policyKey);
        // Without a policy, policySet and maxAttchmentSize keep the values stored before;
        // policySet holds only the policy's hash code, not its contents.
        if (account.policy != null) {
            editor.putInt(account.uuid + ".policySet", account.policy.hashCode());
            editor.putInt(account.uuid + ".maxAttchmentSize", account.policy.getMaxAttachmentSize());
        }
        editor.putString(account.uuid + ".syncKey", account.syncKey);
        editor.putString(account.uuid + ".securityKey",
                account.securityKey);
        editor.putLong(account.uuid + ".pingDuration",
                account.pingDuration);
        editor.putString(account.uuid + ".emailFilter",
                account.emailFilter);
        editor.putString(account.uuid + ".localStorageProvider", account.localStorageProvider);
        editor.putString(account.uuid + ".description",
                account.description);
        editor.putString(account.uuid + ".alwaysBcc", account.alwaysBcc);
        editor.putInt(account.uuid + ".automaticCheckIntervalMinutes",
                account.automaticCheckIntervalMinutes);
        editor.putInt(account.uuid + ".idleRefreshMinutes",
                account.idleRefreshMinutes);
        editor.putBoolean(account.uuid + ".pushPollOnConnect",
                account.pushPollOnConnect);
        editor.putInt(account.uuid + ".displayCount",
                account.displayCount);
        editor.putLong(account.uuid + ".lastAutomaticCheckTime",
                account.lastAutomaticCheckTime);
        editor.putLong(account.uuid + ".latestOldMessageSeenTime", account.latestOldMessageSeenTime);
        editor.putBoolean(account.uuid + ".notifyNewMail",
                account.notifyNewMail);
        editor.putBoolean(account.uuid + ".notifySelfNewMail",
                account.notifySelfNewMail);
        editor.putBoolean(account.uuid + ".notifyMailCheck",
                account.notifySync);
        editor.putBoolean(account.uuid + ".notifyMailSend",
                account.notifySend);
        editor.putInt(account.uuid + ".deletePolicy",
                account.deletePolicy);
        editor.putString(account.uuid + ".inboxFolderName",
                account.inboxFolderName);
        editor.putString(account.uuid + ".draftsFolderName",
                account.draftsFolderName);
        editor.putString(account.uuid + ".sentFolderName",
                account.sentFolderName);
        editor.putString(account.uuid + ".trashFolderName",
                account.trashFolderName);
        editor.putString(account.uuid + ".archiveFolderName",
                account.archiveFolderName);
        editor.putString(account.uuid + ".spamFolderName",
                account.spamFolderName);
        editor.putString(account.uuid + ".autoExpandFolderName",
                account.autoExpandFolderName);
        // Written after the numbering step above, so a newly registered account stores its freshly
        // chosen number.
        editor.putInt(account.uuid + ".accountNumber",
                account.accountNumber);
        editor.putString(account.uuid + ".sortTypeEnum", account.sortType.name());
        // The sortAscending map must hold an entry for the current sortType; a missing entry
        // yields null, which throws when unboxed for putBoolean.
        editor.putBoolean(account.uuid + ".sortAscending", (Boolean) account.sortAscending.get(account.sortType));
        editor.putString(account.uuid + ".showPicturesEnum", account.showPictures.name());
        editor.putString(account.uuid + ".folderDisplayMode",
                account.folderDisplayMode.name());
        editor.putString(account.uuid + ".folderSyncMode", account.folderSyncMode.name());
        editor.putString(account.uuid + ".folderPushMode", account.folderPushMode.name());
        editor.putString(account.uuid + ".folderTargetMode",
                account.folderTargetMode.name());
        editor.putBoolean(account.uuid + ".signatureBeforeQuotedText",
                account.signatureBeforeQuotedText);
        editor.putString(account.uuid + ".expungePolicy", account.expungePolicy);
        editor.putBoolean(account.uuid + ".syncRemoteDeletions", account.syncRemoteDeletions);
        editor.putInt(account.uuid + ".maxPushFolders", account.maxPushFolders);
        editor.putString(account.uuid + ".searchableFolders",
                account.searchableFolders.name());
        editor.putInt(account.uuid + ".chipColor",
                account.chipColor);
        editor.putBoolean(account.uuid + ".goToUnreadMessageSearch", account.goToUnreadMessageSearch);
        editor.putBoolean(account.uuid + ".notificationUnreadCount", account.notificationUnreadCount);
        editor.putBoolean(account.uuid + ".subscribedFoldersOnly", account.subscribedFoldersOnly);
        editor.putInt(account.uuid + ".maximumPolledMessageAge", account.maximumPolledMessageAge);
        editor.putInt(account.uuid + ".maximumAutoDownloadMessageSize",
                account.maximumAutoDownloadMessageSize);
        // AUTO is never stored as such: it is saved as TEXT with messageFormatAuto true, and the
        // flag is also set on the in-memory account, so a reader must combine both keys to get
        // AUTO back.
        if (MessageFormat.AUTO.equals(this.account.messageFormat)) {
            editor.putString(this.account.uuid + ".messageFormat", MessageFormat.TEXT.name());
            account.messageFormatAuto = true;
        } else {
            editor.putString(this.account.uuid + ".messageFormat", this.account.messageFormat.name());
            account.messageFormatAuto = false;
        }
        editor.putBoolean(this.account.uuid + ".messageFormatAuto", this.account.messageFormatAuto);
        editor.putBoolean(this.account.uuid + ".messageReadReceipt", this.account.messageReadReceipt);
        editor.putString(this.account.uuid + ".quoteStyle", this.account.quoteStyle.name());
        editor.putString(this.account.uuid + ".quotePrefix", this.account.quotePrefix);
        editor.putBoolean(this.account.uuid + ".defaultQuotedTextShown", this.account.defaultQuotedTextShown);
        editor.putBoolean(this.account.uuid + ".replyAfterQuote", this.account.replyAfterQuote);
        editor.putBoolean(this.account.uuid + ".stripSignature", this.account.stripSignature);
        editor.putString(this.account.uuid + ".cryptoApp", this.account.cryptoApp);
        editor.putBoolean(this.account.uuid + ".cryptoAutoSignature", this.account.cryptoAutoSignature);
        editor.putBoolean(this.account.uuid + ".cryptoAutoEncrypt", this.account.cryptoAutoEncrypt);
        editor.putBoolean(this.account.uuid + ".allowRemoteSearch", this.account.allowRemoteSearch);
        editor.putBoolean(this.account.uuid + ".remoteSearchFullText", this.account.remoteSearchFullText);
        editor.putInt(this.account.uuid + ".remoteSearchNumResults", this.account.remoteSearchNumResults);
        editor.putBoolean(this.account.uuid + ".enabled", this.account.enabled);
        editor.putBoolean(this.account.uuid + ".mApplyingCertificate", this.account.mApplyingCertificate);
        editor.putBoolean(this.account.uuid + ".mValidateIbc", this.account.mValidateIbc);
        editor.putString(this.account.uuid + ".ibcGuid", this.account.ibcGuid);
        editor.putString(this.account.uuid + ".ibcForgetGuid",
                this.account.ibcForgetGuid);
        editor.putBoolean(this.account.uuid + ".markMessageAsReadOnView",
                this.account.markMessageAsReadOnView);
        editor.putBoolean(this.account.uuid + ".alwaysShowCcBcc", this.account.alwaysShowCcBcc);
        editor.putBoolean(
                this.account.uuid + ".alwaysSetupSignature", this.account.alwaysSetupSignature);
        editor.putBoolean(
                this.account.uuid + ".alwaysSetupEncrypt", this.account.alwaysSetupEncrypt);
        // These four keys have no dot between the uuid and the name, unlike the others, so any
        // reader must use the same form.
        editor.putString(this.account.uuid + "ibcPassword", this.account.ibcPassword);
        editor.putBoolean(this.account.uuid + "isModifyPassword", this.account.isModifyPassword);
        editor.putBoolean(this.account.uuid + "isLogined", this.account.isLogined);
        editor.putBoolean(this.account.uuid + "isNotRemind", this.account.isNotRemind);
        // notificationSetting must be non-null here, as its values are read without a check.
        editor.putBoolean(this.account.uuid + ".vibrate",
                this.account.notificationSetting.isVibrate());
        editor.putInt(this.account.uuid + ".vibratePattern",
                this.account.notificationSetting.getVibratePattern());
        editor.putInt(this.account.uuid + ".vibrateTimes",
                this.account.notificationSetting.getVibrateTimes());
        editor.putBoolean(this.account.uuid + ".ring",
                this.account.notificationSetting.isRing());
        editor.putString(this.account.uuid + ".ringtone",
                this.account.notificationSetting.getRingtone());
        editor.putBoolean(this.account.uuid + ".led",
                this.account.notificationSetting.isLed());
        editor.putInt(this.account.uuid + ".ledColor",
                this.account.notificationSetting.getLedColor());
        String[] compressionKeys = Account.COMPRESSION_KEYS;
        int keyCount = compressionKeys.length;
        // Only keys with a non-null entry in compressionMap are written, as
        // uuid.useCompression.key; a key without an entry keeps whatever value was stored before.
        while (i < keyCount) {
            String key = compressionKeys[i];
            Boolean value = (Boolean) this.account.compressionMap.get(key);
            if (value != null) {
                editor.putBoolean(this.account.uuid + ".useCompression.".concat(String.valueOf(key)), value.booleanValue());
            }
            i++;
        }
        // Gets the same editor, so the extras land in the same commit as the fields above.
        account.saveExtras(this.preferences.getPreferences(), editor);
        Iterator it = account.syncFolders.iterator();
        StringBuilder builder = new StringBuilder();
        // Each folder name is followed by a semicolon, so ["INBOX", "Sent"] becomes "INBOX;Sent;";
        // this key again has no dot after the uuid.
        while (it.hasNext()) {
            builder.append(((String) it.next()) + ";");
        }
        editor.putString(account.uuid + "syncFolders",
                builder.length() == 0 ? null : builder.toString());
        // Nothing above reaches storage before this synchronous commit; its boolean result is not
        // checked.
        editor.commit();
    }
}
