/*
 * Handles the reply to the phone binding request on the open screen. On code 200 it stores the
 * account as the phone number and records the bound state. A bound reply opens the main security
 * screen and finishes; an unbound one stays and toasts the server message. Replies that are
 * non-200 or null only hide the keyboard.
 */
package net.renrira.secmail.activity.setup;

import net.renrira.secmail.helper.BrowserHelper;
import net.renrira.secmail.api.ResultCallback;
import net.renrira.secmail.api.model.ApiResponse;
import net.renrira.secmail.view.ToastHelper;

final class OpenLoginCallback
implements ResultCallback {
    final MailSecurityOpenActivity activity;
    private final String account;

    OpenLoginCallback(MailSecurityOpenActivity mailSecurityOpenActivity, String account) {
        this.activity = mailSecurityOpenActivity;
        this.account = account;
    }

    private void handleResult(ApiResponse accountLoginResponse) {
        if (this.activity.passwordInput != null) {
            BrowserHelper.hideSoftInput(this.activity, this.activity.passwordInput);
        }
        if (accountLoginResponse != null && accountLoginResponse.code == 200) {
            // Saved before the bound check, so the number is kept even when the reply says
            // unbound.
            LoginAccountStore.saveMulPhoneNumber(this.activity, this.account);
            if (accountLoginResponse.bound) {
                LoginAccountStore.saveBoundState(this.activity, true);
                // The username comes from the stored login account rather than from this
                // callback's account string.
                MailSecurityMainActivity.launch(this.activity, accountLoginResponse.items, LoginAccountStore.getLoginAccount(this.activity).username);
                this.activity.finish();
                return;
            }
            LoginAccountStore.saveBoundState(this.activity, false);
            ToastHelper.getInstance(this.activity).showShort(accountLoginResponse.message);
        }
    }

    @Override
    public final void onResult(Object object) {
        this.handleResult((ApiResponse)object);
    }
}
