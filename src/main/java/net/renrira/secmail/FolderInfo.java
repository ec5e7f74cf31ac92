package net.renrira.secmail;

import android.content.Context;

import net.renrira.secmail.settings.check.LocalFolder;
import net.renrira.secmail.store.Folder;

/**
 * A folder as the folder lists show it: its name, the name shown and its unread count.
 */
public class FolderInfo {
    public String name;
    public String displayName;
    public int count;
    public boolean loading;
    public Folder folder;

    public FolderInfo(Context context, Folder folder, Account account) {
        this(context, folder, account, -1);
    }

    /**
     * A count of -1 is read from the local folder (left at -1 for a remote one).
     */
    public FolderInfo(Context context, Folder folder, Account account, int count) {
        this.folder = folder;
        name = folder.getName();
        displayName = getDisplayName(context, account, name);
        if (count == -1 && folder instanceof LocalFolder) {
            count = ((LocalFolder) folder).getUnreadMessageCount();
        }
        this.count = count;
    }

    /**
     * The inbox and the outbox are shown under their local names; other folders under their own.
     */
    public static String getDisplayName(Context context, Account account, String folderName) {
        if (folderName.equalsIgnoreCase(account.getInboxFolderName())) {
            return context.getString(R.string.special_mailbox_name_inbox);
        } else if (folderName.equals(account.getOutboxFolderName())) {
            return context.getString(R.string.special_mailbox_name_outbox);
        }
        return folderName;
    }
}
