/*
 * When run, scrolls the compose screen's scroll view fully toward its right edge with
 * fullScroll(FOCUS_RIGHT).
 */
package net.renrira.secmail.activity;

import android.view.View;

final class ScrollToBottomTask implements Runnable {

    final MessageCompose compose;

    ScrollToBottomTask(MessageCompose compose) {
        this.compose = compose;
    }

    @Override
    public final void run() {
        compose.scrollView.fullScroll(View.FOCUS_RIGHT);
    }

}
