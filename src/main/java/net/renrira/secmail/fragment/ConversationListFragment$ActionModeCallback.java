package net.renrira.secmail.fragment;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import net.renrira.secmail.R;
import net.renrira.secmail.store.Flag;

/**
 * The action bar over selected conversations: delete (after a confirmation), mark read or unread, star or
 * unstar, move to a folder. Ending it ends the selection.
 */
final class ConversationListFragment$ActionModeCallback implements ActionMode.Callback {
    final ConversationListFragment fragment;
    private Menu menu;

    ConversationListFragment$ActionModeCallback(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * "Mark as read" while some selected mail is unread, else "mark as unread".
     */
    final void showMarkAsRead(boolean show) {
        if (menu != null) {
            menu.findItem(R.id.mark_as_read).setVisible(show);
            menu.findItem(R.id.mark_as_unread).setVisible(!show);
        }
    }

    /**
     * "Star" while some selected mail has no star, else "unstar".
     */
    final void showFlag(boolean show) {
        if (menu != null) {
            menu.findItem(R.id.action_star).setVisible(show);
            menu.findItem(R.id.unstar).setVisible(!show);
        }
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.newui_conversation_list_action_mode, menu);
        this.menu = menu;
        // The move targets are one account's folders.
        menu.findItem(R.id.movefolder).setVisible(fragment.account != null);
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(fragment.getString(R.string.has_been_selected) + fragment.selectedCount);
        // the mode was just created (startActionMode invalidates it) or the selection changed
        // (toggleMessageSelect invalidates the mode): the actions follow it
        fragment.updateActionModeButtons();
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                fragment.showDeleteDialog();
                break;
            case R.id.mark_as_read:
                fragment.applyFlagToSelection(Flag.SEEN, true);
                break;
            case R.id.mark_as_unread:
                fragment.applyFlagToSelection(Flag.SEEN, false);
                break;
            case R.id.action_star:
                fragment.applyFlagToSelection(Flag.FLAGGED, true);
                break;
            case R.id.unstar:
                fragment.applyFlagToSelection(Flag.FLAGGED, false);
                break;
            case R.id.movefolder:
                fragment.listener.actionShowFolderMoveDialog(fragment.account);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        menu = null;
        fragment.actionMode = null;
        fragment.selectedIds.clear();
        fragment.selectedCount = 0;
        fragment.adapter.notifyDataSetChanged();
    }
}
