/*
 * Refreshable adapter: calling refresh tells the compose screen that its confirm dialog has
 * closed, through onConfirmDialogClosed.
 */
package net.renrira.secmail.activity;

import net.renrira.secmail.fragment.Refreshable;

final class ComposeCloseListener implements Refreshable {

    final MessageCompose compose;

    ComposeCloseListener(MessageCompose compose) {
        this.compose = compose;
    }

    @Override
    public final void refresh() {
        compose.onConfirmDialogClosed();
    }

}
