/*
 * Opens DisclaimerActivity from the AppStart screen whenever its view is clicked, passing that
 * activity to DisclaimerActivity.show.
 */
package net.renrira.secmail.activity;

import android.view.View;

import net.renrira.secmail.activity.setup.DisclaimerActivity;

final class DisclaimerClickListener implements View.OnClickListener {

    final AppStart start;

    DisclaimerClickListener(AppStart start) {
        this.start = start;
    }

    @Override
    public final void onClick(View p1) {
        DisclaimerActivity.show(start);
    }

}
