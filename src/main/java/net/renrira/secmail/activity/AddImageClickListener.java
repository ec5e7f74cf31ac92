/*
 * Forwards a tap to the compose screen as action code 4 through MessageCompose.handleAction; the
 * tapped view is ignored.
 */
package net.renrira.secmail.activity;

import android.view.View;

final class AddImageClickListener implements View.OnClickListener {

    final MessageCompose compose;

    AddImageClickListener(MessageCompose compose) {
        this.compose = compose;
    }

    @Override
    public final void onClick(View view) {
        compose.handleAction(4);
    }
}
