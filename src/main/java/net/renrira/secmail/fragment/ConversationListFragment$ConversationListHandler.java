package net.renrira.secmail.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings the controller's reports, which come on its worker thread, to the list on the UI thread.
 */
final class ConversationListFragment$ConversationListHandler extends Handler {
    private static final int MSG_FOLDER_LOADING = 1;

    final ConversationListFragment fragment;

    ConversationListFragment$ConversationListHandler(ConversationListFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    /**
     * The sync of the folder started (loading) or ended.
     */
    final void folderLoading(String folder, boolean loading) {
        sendMessage(obtainMessage(MSG_FOLDER_LOADING, loading ? 1 : 0, 0, folder));
    }

    @Override
    public final void handleMessage(Message msg) {
        // A list that has left its activity shows nothing any more.
        if (msg.what == MSG_FOLDER_LOADING && fragment.isAdded()) {
            fragment.onRefreshComplete((String) msg.obj, msg.arg1 == 1);
        }
    }
}
