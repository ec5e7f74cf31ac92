package net.renrira.secmail.fragment;

import android.view.View;

import net.renrira.secmail.Account;

/**
 * The list footer: loads more of the older mail of the shown folder, or of every account's inbox.
 */
final class LoadMoreClickListener implements View.OnClickListener {
    final ConversationListFragment fragment;

    LoadMoreClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // A load already running is not started twice.
        if (fragment.loadMoreRequested) {
            return;
        }
        fragment.loadMoreRequested = true;
        fragment.showFooterLoading(true);
        if (fragment.singleAccount) {
            fragment.controller.loadMoreMessages(fragment.account, fragment.folderName, fragment.messagingListener);
        } else {
            for (Account account : fragment.preferences.getAccounts()) {
                fragment.controller.loadMoreMessages(account, account.getInboxFolderName(),
                        fragment.messagingListener);
            }
        }
    }
}
