/*
 * Click handler on the start screen that opens the help-improve screen through
 * HelpImproveActivity.start, passing the AppStart it was built with.
 */
package net.renrira.secmail.activity;

import android.view.View;

import net.renrira.secmail.activity.setup.HelpImproveActivity;

final class HelpImproveClickListener implements View.OnClickListener
{
    final AppStart appStart;

    HelpImproveClickListener(final AppStart appStart)
    {
        this.appStart = appStart;
    }

    public final void onClick(View view)
    {
        HelpImproveActivity.start(this.appStart);
    }
}
