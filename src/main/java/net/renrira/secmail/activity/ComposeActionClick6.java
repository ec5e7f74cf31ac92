package net.renrira.secmail.activity;

import android.view.View;

final class ComposeActionClick6 implements View.OnClickListener {

    final MessageCompose compose;

    ComposeActionClick6(MessageCompose compose) {
        this.compose = compose;
    }

    @Override
    public final void onClick(View view) {
        // Passes the fixed action code 6; keep it aligned with handleAction.
        compose.handleAction(6);
    }
}
