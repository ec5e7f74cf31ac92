/*
 * On editor action id 6 from a login field, runs the manual-setup check in manual mode or a login
 * attempt otherwise. It returns false in every case, so the event is never reported as consumed.
 */
package net.renrira.secmail.activity.setup;

import android.view.KeyEvent;
import android.widget.TextView;

final class LoginEditorListener implements TextView.OnEditorActionListener {
    final AccountSetupLogin login;

    LoginEditorListener(AccountSetupLogin account) {
        this.login = account;
    }

    public final boolean onEditorAction(TextView view, final int actionId, KeyEvent event) {
        if (actionId == 6) {
            if (this.login.manualSetup) {
                this.login.checkAndSetupManually();
            } else {
                this.login.attemptLogin();
            }
        }
        return false;
    }
}
