package net.renrira.secmail.fragment;

import net.renrira.secmail.Account;
import net.renrira.secmail.controller.MessagingListener;

/**
 * Follows the syncs of the shown folder (one account) or of the accounts' inboxes (several) and reports the
 * end of the last running one to the list, which then shows the counts the controller left in the accounts.
 */
final class ConversationListFragment$ConversationListListener extends MessagingListener {
    final ConversationListFragment fragment;
    private int running;

    ConversationListFragment$ConversationListListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    private boolean isShown(Account account, String folder) {
        if (fragment.singleAccount) {
            return account.equals(fragment.account) && folder.equals(fragment.folderName);
        }
        return folder.equals(account.getInboxFolderName());
    }

    @Override
    public final void synchronizeMailboxStarted(Account account, String folder) {
        if (isShown(account, folder)) {
            synchronized (this) {
                running++;
            }
            fragment.handler.folderLoading(folder, true);
        }
    }

    @Override
    public final void synchronizeMailboxFinished(Account account, String folder, int totalMessagesInMailbox,
            int numNewMessages) {
        if (isShown(account, folder)) {
            finished(folder);
        }
    }

    @Override
    public final void synchronizeMailboxFailed(Account account, String folder, String message) {
        if (isShown(account, folder)) {
            finished(folder);
        }
    }

    private void finished(String folder) {
        synchronized (this) {
            if (running > 0) {
                running--;
            }
            if (running > 0) {
                return;
            }
        }
        fragment.handler.folderLoading(folder, false);
    }
}
