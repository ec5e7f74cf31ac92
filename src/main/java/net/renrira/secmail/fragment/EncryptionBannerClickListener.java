package net.renrira.secmail.fragment;

import android.view.View;

import net.renrira.secmail.activity.ConversationListActivity;

/**
 * The encryption banner: starts the IBC registration check of the shown account.
 */
final class EncryptionBannerClickListener implements View.OnClickListener {
    final ConversationListFragment fragment;
    final ConversationListActivity activity;

    EncryptionBannerClickListener(ConversationListFragment fragment, ConversationListActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.checkIbcRegistration();
    }
}
