/*
 * Reapplies the token view's focus handling, using its current focus state, each time it runs.
 */
package net.renrira.secmail.view;

final class FocusRefreshRunnable implements Runnable {

    final TokenCompleteTextView view;

    FocusRefreshRunnable(TokenCompleteTextView tctView) {
        view = tctView;
    }

    @Override
    public void run() {
        view.handleFocus(view.isFocused());
    }
}
