package net.renrira.secmail.activity;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    DismissClickListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing when no dialog is showing.
     */
    public void onClick(View v) {
        if (activity.alertDialog != null) {
            activity.alertDialog.dismiss();
        }
    }

    final ConversationListActivity activity;
}
