package net.renrira.secmail.activity;

import java.util.List;

import net.renrira.secmail.FolderInfo;
import net.renrira.secmail.R;

final class MessageListUpdater implements Runnable {

    @Override
    public final void run() {
        // Replaces the folder list in place, keeping the adapter's list instance.
        activity.folderAdapter.folderList.clear();
        activity.folderAdapter.folderList.addAll(messages);
        FolderListAdapter.reloadFolders(activity.folderAdapter);
        // Updates the title with the count of the currently open folder. s2 is computed but not
        // used.
        for (FolderInfo messageInfo : messages) {
            if (messageInfo.name.equals(activity.folderAdapter.currentFolder)) {
                String s2;
                if (activity.folderAdapter.accountName.equals("unified_account")) {
                    s2 = activity.getString(R.string.conversation_list_combined_view_label);
                } else {
                    s2 = activity.accountStore.getAccount(activity.folderAdapter.accountName).getDescription();
                }
                activity.showTitleWithCount(messageInfo.displayName, messageInfo.count);
            }
        }
    }

    MessageListUpdater(UiHandler uihandler, ConversationListActivity activity, List messages) {
        handler = uihandler;
        this.activity = activity;
        this.messages = messages;
    }

    final UiHandler handler;
    private final ConversationListActivity activity;
    private final List<FolderInfo> messages;
}
