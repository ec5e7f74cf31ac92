/*
 * Moves from the account field to the password field when Enter is pressed. It focuses the
 * password field, opens the soft keyboard, and places the cursor after any existing text.
 */
package net.renrira.secmail.activity.setup;

import android.view.KeyEvent;
import android.view.View;

import net.renrira.secmail.helper.BrowserHelper;

final class EnterKeyListener
implements View.OnKeyListener {
    final MailSecurityActivity activity;

    EnterKeyListener(MailSecurityActivity mailSecurityActivity) {
        this.activity = mailSecurityActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Both key down and key up reach this branch.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            BrowserHelper.requestFocus(this.activity.passwordInput);
            BrowserHelper.showSoftInput(this.activity, this.activity.passwordInput);
            this.activity.passwordInput.setSelection(this.activity.passwordInput.getText().toString().length());
            // Consuming Enter keeps it from reaching the account field; other keys return false
            // and pass through.
            return true;
        }
        return false;
    }
}
