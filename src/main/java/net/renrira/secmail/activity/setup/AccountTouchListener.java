/*
 * Touching the account field focuses its inner edit text and opens the soft keyboard. Returning
 * false lets the view still receive and handle the touch.
 */
package net.renrira.secmail.activity.setup;

import android.view.MotionEvent;
import android.view.View;

import net.renrira.secmail.helper.BrowserHelper;

final class AccountTouchListener
implements View.OnTouchListener {
    final MailSecurityActivity activity;

    AccountTouchListener(MailSecurityActivity mailSecurityActivity) {
        this.activity = mailSecurityActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        BrowserHelper.requestFocus(this.activity.accountInput.getEditText());
        BrowserHelper.showSoftInput(this.activity, this.activity.accountInput.getEditText());
        return false;
    }
}
