package net.renrira.secmail.fragment;

import android.view.View;

/**
 * Closes the encryption banner.
 */
final class ConversationListFragment$6 implements View.OnClickListener {
    final ConversationListFragment fragment;

    ConversationListFragment$6(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.encryptionBanner.setVisibility(View.GONE);
    }
}
