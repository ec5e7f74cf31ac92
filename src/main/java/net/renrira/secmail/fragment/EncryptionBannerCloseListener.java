package net.renrira.secmail.fragment;

import android.view.View;

/**
 * Closes the encryption banner.
 */
final class EncryptionBannerCloseListener implements View.OnClickListener {
    final ConversationListFragment fragment;

    EncryptionBannerCloseListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.encryptionBanner.setVisibility(View.GONE);
    }
}
