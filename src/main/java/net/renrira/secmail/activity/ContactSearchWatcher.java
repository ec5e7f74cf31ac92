package net.renrira.secmail.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class ContactSearchWatcher implements TextWatcher {
    final ContactListActivity activity;

    ContactSearchWatcher(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    /**
     * Stores the raw text on the activity before notifying it, so the handler can read searchText.
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {
        activity.searchText = s.toString();
        ContactListActivity.onSearchTextChanged(activity, activity.searchText);
    }
}
