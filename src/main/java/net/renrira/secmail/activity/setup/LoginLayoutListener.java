/*
 * Keeps the email-address dropdown wider than its anchor view by a fixed 37dp after every layout
 * change.
 */
package net.renrira.secmail.activity.setup;

import android.view.View;

final class LoginLayoutListener implements View.OnLayoutChangeListener {
    final AccountSetupLogin login;

    LoginLayoutListener(AccountSetupLogin account) {
        this.login = account;
    }

    public final void onLayoutChange(View view, int left, int top, int right,
                                     int bottom, int _left, int _top, int _right, int _bottom) {
        // 37dp converted to pixels, rounded
        int i = (int) ((this.login.getResources().getDisplayMetrics().density * 37.0f) + 0.5d);
        // The width comes from the new bounds: density 2.0 gives 74, so a 600px view gets a 674px
        // dropdown.
        this.login.emailAddressInput.setDropDownWidth(right - left + i);
    }
}
