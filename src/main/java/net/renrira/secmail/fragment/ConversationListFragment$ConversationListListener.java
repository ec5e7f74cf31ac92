package net.renrira.secmail.fragment;

import java.util.HashSet;
import java.util.Set;

import net.renrira.secmail.Account;
import net.renrira.secmail.controller.MessagingListener;

/**
 * Follows the syncs of the shown folder (one account) or of the accounts' inboxes (several) and reports the
 * end of the last running one to the list, which then shows the counts the controller left in the accounts.
 */
final class ConversationListFragment$ConversationListListener extends MessagingListener {
    final ConversationListFragment fragment;
    private int running;
    /**
     * The accounts whose inbox sync ended since the list of several accounts last stopped loading: the
     * controller syncs them one after the other, so none may be running between two of them.
     */
    private final Set<String> finishedAccounts = new HashSet<String>();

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
            finished(account, folder);
        }
    }

    @Override
    public final void synchronizeMailboxFailed(Account account, String folder, String message) {
        if (isShown(account, folder)) {
            finished(account, folder);
        }
    }

    private void finished(Account account, String folder) {
        synchronized (this) {
            if (running > 0) {
                running--;
            }
            // several accounts: the refresh and "load more" sync every account's inbox
            if (!fragment.singleAccount) {
                finishedAccounts.add(account.getUuid());
                if (finishedAccounts.size() < fragment.preferences.getAccounts().length) {
                    return;
                }
                finishedAccounts.clear();
            }
            if (running > 0) {
                return;
            }
        }
        fragment.handler.folderLoading(folder, false);
    }
}
