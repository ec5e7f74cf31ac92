package net.renrira.secmail.activity;

import android.app.FragmentTransaction;
import android.os.AsyncTask;

import net.renrira.secmail.Account;
import net.renrira.secmail.R;
import net.renrira.secmail.fragment.ConversationListFragment;
import net.renrira.secmail.search.LocalSearch;
import net.renrira.secmail.search.SearchField;
import net.renrira.secmail.search.SearchOperator;

/**
 * Folder search task
 */
final class FolderSearchTask extends AsyncTask {


    /**
     * Same logic as doInBackground, which does not call it.
     */
    private LocalSearch buildSearch(String... params) {
        String accountUuid = params[0];
        String folderName = params[1];
        activity.currentFolderName = folderName;
        // the unified inbox and an account's own inbox are marked as inbox
        if ((accountUuid.equals("unified_account") && folderName.equals("unified_inbox")) || (!accountUuid.equals("unified_account") && activity.accountStore.getAccount(accountUuid).getInboxFolderName().equals(folderName))) {
            activity.updateFolderStack(accountUuid + "_" + folderName, true);
        } else {
            activity.updateFolderStack(accountUuid + "_" + folderName, false);
        }

        // The unified account searches across all accounts. Starred and unread use flag filters.
        // Any other folder is limited to one account and that folder.
        final LocalSearch search;
        if (accountUuid.equals("unified_account")) {
            activity.firstStart = false;

            if (folderName.equals("unified_inbox")) {
                // The search name differs from the folder name here, while every other branch uses
                // folderName.
                search = new LocalSearch("shoujianxiang");
                search.and(SearchField.INTEGRATE, "1",
                        SearchOperator.EQUALS);
            } else if (folderName.equals("star_folder")) {
                search = new LocalSearch(folderName);
                search.and(SearchField.FLAGGED, "1", SearchOperator.EQUALS);
            } else {
                search = new LocalSearch(folderName);
                search.and(SearchField.READ, "1", SearchOperator.NOT_EQUALS);
            }
        } else if (folderName.equals("star_folder")) {
            activity.firstStart = false;
            search = new LocalSearch(folderName);
            search.addAccountUuid(accountUuid);
            Account account = activity.accountStore.getAccount(accountUuid);
            account.applyFolderFilter(search);
            account.applyAccountFilter(search);
            search.and(SearchField.FLAGGED, "1", SearchOperator.EQUALS);
        } else if (folderName.equals("unread_folder")) {
            activity.firstStart = false;
            search = new LocalSearch(folderName);
            search.addAccountUuid(accountUuid);
            Account account = activity.accountStore.getAccount(accountUuid);
            account.applyFolderFilter(search);
            account.applyAccountFilter(search);
            search.and(SearchField.READ, "1", SearchOperator.NOT_EQUALS);
        } else {
            // The Sent folder is matched by its English or Chinese name. Every branch except plain
            // folders clears firstStart.
            if (folderName.equals("Sent") || folderName.equals("\u5df2\u53d1\u9001")) {
                activity.firstStart = false;
            }
            search = new LocalSearch(folderName);
            search.addAccountUuid(accountUuid);
            search.addAllowedFolder(folderName);
        }
        return search;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        String accountUuid = ((String[]) objects)[0];
        String folderName = ((String[]) objects)[1];
        activity.currentFolderName = folderName;
        // the unified inbox and an account's own inbox are marked as inbox
        if ((accountUuid.equals("unified_account") && folderName.equals("unified_inbox")) || (!accountUuid.equals("unified_account") && activity.accountStore.getAccount(accountUuid).getInboxFolderName().equals(folderName))) {
            activity.updateFolderStack(accountUuid + "_" + folderName, true);
        } else {
            activity.updateFolderStack(accountUuid + "_" + folderName, false);
        }

        final LocalSearch search;
        if (accountUuid.equals("unified_account")) {
            activity.firstStart = false;

            if (folderName.equals("unified_inbox")) {
                search = new LocalSearch("shoujianxiang");
                search.and(SearchField.INTEGRATE, "1",
                        SearchOperator.EQUALS);
            } else if (folderName.equals("star_folder")) {
                search = new LocalSearch(folderName);
                search.and(SearchField.FLAGGED, "1", SearchOperator.EQUALS);
            } else {
                search = new LocalSearch(folderName);
                search.and(SearchField.READ, "1", SearchOperator.NOT_EQUALS);
            }
        } else if (folderName.equals("star_folder")) {
            activity.firstStart = false;
            search = new LocalSearch(folderName);
            search.addAccountUuid(accountUuid);
            Account account = activity.accountStore.getAccount(accountUuid);
            account.applyFolderFilter(search);
            account.applyAccountFilter(search);
            search.and(SearchField.FLAGGED, "1", SearchOperator.EQUALS);
        } else if (folderName.equals("unread_folder")) {
            activity.firstStart = false;
            search = new LocalSearch(folderName);
            search.addAccountUuid(accountUuid);
            Account account = activity.accountStore.getAccount(accountUuid);
            account.applyFolderFilter(search);
            account.applyAccountFilter(search);
            search.and(SearchField.READ, "1", SearchOperator.NOT_EQUALS);
        } else {
            if (folderName.equals("Sent") || folderName.equals("\u5df2\u53d1\u9001")) {
                activity.firstStart = false;
            }
            search = new LocalSearch(folderName);
            search.addAccountUuid(accountUuid);
            search.addAllowedFolder(folderName);
        }
        return search;
    }

    @Override
    protected void onPreExecute() {
        // firstStart is set true before the new fragment is created, so newInstance always
        // receives true. The background step may clear it afterwards.
        activity.firstStart = true;
        FragmentTransaction ft = activity.getFragmentManager()
                .beginTransaction();
        // An existing list fragment is replaced with a new one. commitAllowingStateLoss lets this
        // run even after the state has been saved.
        if (activity.conversationListFragment != null) {
            ft.remove(activity.conversationListFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            activity.conversationListFragment = null;
            activity.conversationListFragment = ConversationListFragment.newInstance(activity.firstStart, activity.firstLoad);
            ft.add(R.id.conversation_list_container, activity.conversationListFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commitAllowingStateLoss();
        } else {
            activity.conversationListFragment = ConversationListFragment.newInstance(activity.firstStart, activity.firstLoad);
            ft.add(R.id.conversation_list_container, activity.conversationListFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        LocalSearch search = (LocalSearch)o;
        // Inbox status is taken from the adapter's current selection, not from the task's own
        // parameters.
        String accountUuid = activity.folderAdapter.accountName;
        boolean isInbox = true;
        if (!accountUuid.equals("unified_account")) {
            Account account = activity.accountStore.getAccount(accountUuid);
            if (!activity.folderAdapter.currentFolder.equals(account.getInboxFolderName())) {
                isInbox = false;
            }
        }

        // The fragment may have been cleared in the meantime, so the search is applied only when
        // it exists.
        if (activity.conversationListFragment != null) {
            activity.conversationListFragment.setSearch(isInbox, search);
        }
        activity.refreshMenuVisibility();
    }

    FolderSearchTask(ConversationListActivity activity) {
        this.activity = activity;
    }

    final ConversationListActivity activity;
}
