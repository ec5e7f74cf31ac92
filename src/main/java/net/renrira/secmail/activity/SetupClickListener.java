package net.renrira.secmail.activity;

import android.view.View;

import net.renrira.secmail.activity.setup.MainSetupActivity;

/**
 * 设置界面跳转
 */
final class  SetupClickListener implements View.OnClickListener {
    /**
     * Opens the setup screen, with the activity as its context.
     */
    SetupClickListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        MainSetupActivity.start(activity);
    }

    final ConversationListActivity activity;
}
