package net.renrira.secmail.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 更新UI Handler
 */
final class UiHandler extends Handler {
    /**
     * A weak reference so that pending posts do not keep a finished activity alive.
     */
    private final WeakReference activityRef;

    public UiHandler(net.renrira.secmail.activity.ConversationListActivity activity) {
        activityRef = new WeakReference(activity);
    }

    /**
     * Does nothing once the activity has been collected. The updater takes starred before unread.
     */
    public final void postUnreadCounts(int unread, int starred) {
        net.renrira.secmail.activity.ConversationListActivity activity = (net.renrira.secmail.activity.ConversationListActivity) activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new UnreadCountUpdater(this, activity, starred, unread));
            return;
        } else {
            return;
        }
    }

    public final void postMessages(List folderList) {
        net.renrira.secmail.activity.ConversationListActivity activity =
                (net.renrira.secmail.activity.ConversationListActivity) activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new MessageListUpdater(this, activity, folderList));
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        net.renrira.secmail.activity.ConversationListActivity activity = (net.renrira.secmail.activity.ConversationListActivity) activityRef.get();
        if (activity != null) {
            // Only what == 1 is handled; other messages are ignored.
            switch (msg.what) {
                case 1:
                    activity.folderAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
