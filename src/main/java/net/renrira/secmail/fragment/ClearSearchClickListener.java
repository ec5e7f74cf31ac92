package net.renrira.secmail.fragment;

import android.view.View;

/**
 * Clears the text of the search bar.
 */
final class ClearSearchClickListener implements View.OnClickListener {
    final ConversationListFragment fragment;

    ClearSearchClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.search_edit.setText("");
    }
}
