package net.renrira.secmail.fragment;

import android.view.View;

/**
 * Cancel in the search bar leaves search mode.
 */
final class CancelSearchClickListener implements View.OnClickListener {
    final ConversationListFragment fragment;

    CancelSearchClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.setSearchMode(false);
    }
}
