/*
 * Cancel button of the update-check progress dialog, which asks the about activity to cancel the
 * running check.
 */
package net.renrira.secmail.activity.setup;

import android.content.DialogInterface;

final class ProgressCancelClickListener implements DialogInterface.OnClickListener {
    final AppAboutActivity.ProgressFragment fragment;

    ProgressCancelClickListener(AppAboutActivity.ProgressFragment progressFragment) {
        super();
        this.fragment = progressFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppAboutActivity activity = (AppAboutActivity)this.fragment.getActivity();
        // getActivity returns null once the fragment is detached, so a tap at that point does
        // nothing.
        if (activity != null) {
            AppAboutActivity.cancelUpdateCheck(activity);
        }

    }
}
