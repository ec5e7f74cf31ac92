/*
 * Refreshable adapter that, on refresh, reports the confirm dialog's dismissal to the compose
 * screen through onConfirmDialogClosed.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.fragment.Refreshable;

final class ComposeDismissListener implements Refreshable {

    final MessageCompose compose;

    ComposeDismissListener(MessageCompose compose) {
        this.compose = compose;
    }

    @Override
    public final void refresh() {
        compose.onConfirmDialogClosed();
    }

}
