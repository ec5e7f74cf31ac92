package net.renrira.secmail.activity;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import net.renrira.secmail.R;

/**
 * drawer listener
 */
final class ConversationDrawerToggle extends ActionBarDrawerToggle {
    final ConversationListActivity activity;

    ConversationDrawerToggle(ConversationListActivity activity, Activity hostActivity, DrawerLayout drawerlayout) {
        super(hostActivity, drawerlayout, R.drawable.ic_action_archive_light, R.string.long_string, R.string.long_string);
        this.activity = activity;
    }

    @Override
    public final void onDrawerClosed(View view) {
        // A selection made while the drawer is open is applied only after it closes. -1 means
        // there is no pending selection, and it is reset once handled.
        if (activity.selectedFolderIndex != -1 && activity.folderAdapter != null) {
            FolderListAdapter.handleSelection(activity.folderAdapter, activity.selectedFolderIndex);
            activity.selectedFolderIndex = -1;
        }
    }

    @Override
    public final void onDrawerStateChanged(int i) {
        activity.updateDrawerState(i);
    }
}
