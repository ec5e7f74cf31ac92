/*
 * Touching the password field focuses it and opens the soft keyboard. Returning false leaves the
 * touch for the field's own handling. Unlike AccountTouchListener, it targets the input directly
 * rather than an inner edit text.
 */
package net.renrira.secmail.activity.setup;

import android.view.MotionEvent;
import android.view.View;

import net.renrira.secmail.helper.BrowserHelper;

final class PasswordTouchListener
implements View.OnTouchListener {
    final MailSecurityActivity activity;

    PasswordTouchListener(MailSecurityActivity mailSecurityActivity) {
        this.activity = mailSecurityActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        BrowserHelper.requestFocus(this.activity.passwordInput);
        BrowserHelper.showSoftInput(this.activity, this.activity.passwordInput);
        return false;
    }
}
