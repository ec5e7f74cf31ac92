/*
 * Forwards a tap to the compose screen as action code 5 through MessageCompose.handleAction,
 * ignoring the view.
 */
package net.renrira.secmail.activity;

import android.view.View;

final class TakePhotoClickListener implements View.OnClickListener {

    final MessageCompose compose;

    TakePhotoClickListener(MessageCompose compose) {
        this.compose = compose;
    }

    @Override
    public final void onClick(View view) {
        compose.handleAction(5);
    }
}
