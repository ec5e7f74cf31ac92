/*
 * Toggles the verification-code step of the login screen when the auth-failure broadcast arrives.
 * With the global failure count at five or more, it sets the required flag, shows the code layout
 * and gives the email/password group the middle-segment background, refreshing the code view.
 * Below five it reverses all three.
 */
package net.renrira.secmail.activity.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;

final class LoginAuthFailedReceiver extends BroadcastReceiver {
    final AccountSetupLogin login;

    LoginAuthFailedReceiver(AccountSetupLogin account) {
        this.login = account;
    }

    public final void onReceive(Context context, Intent intent) {
        if ("net.renrira.secmail.Action.authFailedCountReceiver".equals(intent.getAction())) {
            if (Secmail.authFailedCount >= 5) {
                this.login.checkCodeRequired = true;
                this.login.checkCodeLayout.setVisibility(View.VISIBLE);
                this.login.emailPasswordLayout.setBackgroundResource(R.drawable.bg_setting_group_mid);
                // The check view may not exist yet; the flag and layout still change without it.
                if (this.login.checkView != null) {
                    this.login.checkView.refresh();
                    return;
                }
                return;
            }
            this.login.checkCodeRequired = false;
            this.login.checkCodeLayout.setVisibility(View.GONE);
            this.login.emailPasswordLayout.setBackgroundResource(R.drawable.bg_setting_group_bottom);
        }
    }
}
