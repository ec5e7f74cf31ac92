/*
 * Sends or saves the message on the compose screen whenever its view is clicked, through
 * MessageCompose.sendOrSaveMessage.
 */
package net.renrira.secmail.activity;

import android.view.View;

final class ComposeClickListener implements View.OnClickListener {

    final MessageCompose compose;

    ComposeClickListener(MessageCompose compose) {
        this.compose = compose;
    }

    @Override
    public final void onClick(View p1) {
        compose.sendOrSaveMessage();
    }

}
