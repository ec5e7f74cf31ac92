package net.renrira.secmail.activity;

import net.renrira.secmail.R;

/**
 * 设置邮箱的未阅读新邮件数和星标邮件数
 * */
final class UnreadCountUpdater implements Runnable {

    @Override
    public final void run() {
        // Counts must be set before reloadFolders so the rebuilt list shows them.
        activity.folderAdapter.starredCount = starredCount;
        activity.folderAdapter.unreadCount = unreadCount;
        FolderListAdapter.reloadFolders(activity.folderAdapter);
        // Only the starred and unread virtual folders take their title count from here. s1 and s2
        // are not used.
        if (activity.folderAdapter.currentFolder.equals("star_folder")) {
            String s2;
            if (activity.folderAdapter.accountName.equals("unified_account")) {
                s2 = activity.getString(R.string.conversation_list_combined_view_label);
            } else {
                s2 = activity.accountStore.getAccount(activity.folderAdapter.accountName).getDescription();
            }
            activity.showTitleWithCount(activity.getString(R.string.conversation_list_starred_label), starredCount);
        } else if (activity.folderAdapter.currentFolder.equals("unread_folder")) {
            String s1;
            if (activity.folderAdapter.accountName.equals("unified_account")) {
                s1 = activity.getString(R.string.conversation_list_combined_view_label);
            } else {
                s1 = activity.accountStore.getAccount(activity.folderAdapter.accountName).getDescription();
            }
            activity.showTitleWithCount(activity.getString(R.string.conversation_list_unread_label), unreadCount);
        }
    }

    UnreadCountUpdater(UiHandler uihandler, ConversationListActivity activity, int starred, int unread) {
        this.handler = uihandler;
        this.activity = activity;
        this.starredCount = starred;
        this.unreadCount = unread;
    }

    final UiHandler handler;
    private final ConversationListActivity activity;
    private final int starredCount;
    private final int unreadCount;
}
