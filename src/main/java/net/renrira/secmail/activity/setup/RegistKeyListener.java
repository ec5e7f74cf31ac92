/*
 * Submits fast registration when Enter is pressed in the password field. It hides the keyboard,
 * moves the cursor to the end of the password, and calls registerAccount. Returning true keeps
 * Enter from reaching the field, and other keys pass through.
 */
package net.renrira.secmail.activity.setup;

import android.view.KeyEvent;
import android.view.View;

import net.renrira.secmail.helper.BrowserHelper;

final class RegistKeyListener
implements View.OnKeyListener {
    final MailSecurityFastRegistActivity activity;

    RegistKeyListener(MailSecurityFastRegistActivity mailSecurityFastRegistActivity) {
        this.activity = mailSecurityFastRegistActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Enter is not filtered by action, so down and up both submit.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            BrowserHelper.hideSoftInput(this.activity, this.activity.passwordInput);
            this.activity.passwordInput.setSelection(this.activity.passwordInput.getText().toString().length());
            this.activity.registerAccount();
            return true;
        }
        return false;
    }
}
