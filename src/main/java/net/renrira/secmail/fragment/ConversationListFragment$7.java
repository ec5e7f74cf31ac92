package net.renrira.secmail.fragment;

import android.view.View;

/**
 * Hides the check-mail banner.
 */
final class ConversationListFragment$7 implements Runnable {
    final ConversationListFragment fragment;

    ConversationListFragment$7(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.checkMailToast.setVisibility(View.GONE);
    }
}
