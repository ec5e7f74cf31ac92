package net.renrira.secmail.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Searches as the text of the search bar changes.
 */
final class SearchTextWatcher implements TextWatcher {
    final ConversationListFragment fragment;

    SearchTextWatcher(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        fragment.updateSearchQuery(s.toString().trim());
    }
}
