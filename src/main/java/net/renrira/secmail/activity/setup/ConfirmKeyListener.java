/*
 * Submits the login when Enter is pressed in the password field. It hides the keyboard, moves the
 * cursor to the end of the password, and calls the activity's attemptLogin with both inputs.
 */
package net.renrira.secmail.activity.setup;

import android.view.KeyEvent;
import android.view.View;

import net.renrira.secmail.helper.BrowserHelper;

final class ConfirmKeyListener
implements View.OnKeyListener {
    final MailSecurityActivity activity;

    ConfirmKeyListener(MailSecurityActivity mailSecurityActivity) {
        this.activity = mailSecurityActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Returning true on the down event consumes it, so Enter never reaches the field's
            // default handling.
            if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            BrowserHelper.hideSoftInput(this.activity, this.activity.passwordInput);
            this.activity.passwordInput.setSelection(this.activity.passwordInput.getText().toString().length());
            // Both down and up events for Enter reach here; only the up event calls
            // attemptLogin.
            this.activity.attemptLogin(this.activity, this.activity.accountInput, this.activity.passwordInput);
            return true;
        }
        // Keys other than Enter return false and reach the field normally.
        return false;
    }
}
