package net.renrira.secmail.fragment;

import android.view.View;

/**
 * Clears the text of the search bar.
 */
final class ConversationListFragment$13 implements View.OnClickListener {
    final ConversationListFragment fragment;

    ConversationListFragment$13(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.search_edit.setText("");
    }
}
