package net.renrira.secmail.activity;

import android.os.AsyncTask;

import net.renrira.secmail.AccountManager;

final class FolderRefreshTask extends AsyncTask {

    FolderRefreshTask(FolderListAdapter folderAdapter) {
        state = folderAdapter;
    }

    /**
     * Duplicate of doInBackground, not called here.
     */
    private Void refreshFolder(String... s) {
        AccountManager.getInstance(state.context).refresh(s[0]);
        return null;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // Refreshes the account named by the first string on a background thread. The result is
        // always null.
        AccountManager.getInstance(state.context).refresh(((String[]) objects)[0]);
        return null;
    }

    final FolderListAdapter state;
}
