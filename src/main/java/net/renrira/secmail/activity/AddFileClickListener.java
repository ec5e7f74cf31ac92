/*
 * Forwards a tap on its view to the compose screen as action code 6, leaving all handling to
 * MessageCompose.handleAction.
 */
package net.renrira.secmail.activity;

import android.view.View;

final class AddFileClickListener implements View.OnClickListener {

    final MessageCompose compose;

    AddFileClickListener(MessageCompose compose) {
        this.compose = compose;
    }

    @Override
    public final void onClick(View view) {
        compose.handleAction(6);
    }
}
