package net.renrira.secmail.fragment;

import android.view.View;

/**
 * Hides the check-mail banner.
 */
final class HideCheckMailToast implements Runnable {
    final ConversationListFragment fragment;

    HideCheckMailToast(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.checkMailToast.setVisibility(View.GONE);
    }
}
