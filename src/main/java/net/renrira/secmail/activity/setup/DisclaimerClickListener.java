/*
 * Opens the disclaimer screen from the about activity on any tap, using an explicit component so
 * the intent targets only that activity class.
 */
package net.renrira.secmail.activity.setup;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

final class DisclaimerClickListener implements View.OnClickListener {
    final AppAboutActivity activity;

    DisclaimerClickListener(AppAboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, DisclaimerActivity.class));
        activity.startActivity(intent);
    }
}
