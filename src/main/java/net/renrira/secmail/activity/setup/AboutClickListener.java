/*
 * Routes taps on the about screen's setting rows. One row opens the help-improve screen, one
 * starts an update check and one shows a download dialog for the certificate. The check row and
 * the install row both test the network first. With no network they show a short toast asking the
 * user to connect and try again, so nothing is started offline.
 */
package net.renrira.secmail.activity.setup;

import android.content.Intent;
import android.view.View;

import net.renrira.secmail.R;
import net.renrira.secmail.fragment.UpdateDownloadDialogFragment;
import net.renrira.secmail.helper.NetworkHelper;
import net.renrira.secmail.view.ToastHelper;

final class AboutClickListener implements View.OnClickListener {
    final AppAboutActivity activity;

    AboutClickListener(AppAboutActivity appAboutActivity) {
        super();
        activity = appAboutActivity;
    }

    @Override
    public final void onClick(View view) {
        // A tap on a view whose id is not listed here falls through the switch and does nothing.
        switch (view.getId()) {
            case R.id.settings_user_experience:
                Intent intent = new Intent(activity, HelpImproveActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.settings_certificate_check:
                if (NetworkHelper.isNetworkAvailable(activity.app)) {
                    activity.checkForUpdate();
                } else {
                    ToastHelper.getInstance(activity).showShort("请连接网络后再尝试");
                }
                break;
            case R.id.settings_certificate_install:
                if (NetworkHelper.isNetworkAvailable(activity.app)) {
                    // With no certificate URL the tap does nothing at all, not even a toast.
                    if (activity.app.getCertificateUrl() != null) {
                        // The dialog is built once and kept on the activity, so later taps reuse
                        // the same instance.
                        if (activity.downloadDialog == null) {
                            activity.downloadDialog = UpdateDownloadDialogFragment.newInstance(activity.getApplication(), activity.certificateInfo, false);
                        }
                        // The isAdded test keeps a second tap from showing the dialog again while
                        // it is already on screen.
                        if (!activity.downloadDialog.isAdded()) {
                            activity.downloadDialog.show(activity.getFragmentManager(), "UpdateDownloadDialogFragment");
                        }
                    }
                } else {
                    ToastHelper.getInstance(activity.getApplication()).showShort("请连接网络后再尝试");
                }
                break;
        }
    }
}
