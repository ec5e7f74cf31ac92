package net.renrira.secmail.fragment;

import android.view.View;

/**
 * Cancel in the search bar leaves search mode.
 */
final class ConversationListFragment$11 implements View.OnClickListener {
    final ConversationListFragment fragment;

    ConversationListFragment$11(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.setSearchMode(false);
    }
}
