package net.renrira.secmail.activity.setup;

import android.view.View;

/**
 * Opens the alarm folder setup of the account whose uuid is stored as the clicked view's tag.
 */
final class FolderClickListener
implements View.OnClickListener {
    final MailAlarmSetupActivity activity;

    FolderClickListener(MailAlarmSetupActivity mailAlarmSetupActivity) {
        this.activity = mailAlarmSetupActivity;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be a String or null; any other type throws ClassCastException here.
        SetupFoldersAlarmActivity.launch(this.activity, (String)view.getTag());
    }
}
