/*
 * Handles the bind-status reply after login. On code 200 it records whether the account is bound
 * and opens either the main security screen with the returned items or the open screen for this
 * account, then finishes the login activity. Any other code shows a toast with the code, and a
 * null reply only dismisses the loading view.
 */
package net.renrira.secmail.activity.setup;

import net.renrira.secmail.api.ResultCallback;
import net.renrira.secmail.api.model.ApiResponse;
import net.renrira.secmail.view.ToastHelper;

final class LoginResultCallback
implements ResultCallback {
    final MailSecurityActivity activity;
    private final String account;

    LoginResultCallback(MailSecurityActivity mailSecurityActivity, String account) {
        this.activity = mailSecurityActivity;
        this.account = account;
    }

    private void handleResult(ApiResponse apiResponse) {
        this.activity.dismissLoading();
        if (apiResponse != null) {
            if (apiResponse.code == 200) {
                if (apiResponse.bound) {
                    LoginAccountStore.saveBoundState(this.activity, true);
                    // The username comes from the stored login account, not from the account
                    // string held here.
                    MailSecurityMainActivity.launch(this.activity, apiResponse.items, LoginAccountStore.getLoginAccount(this.activity).username);
                } else {
                    LoginAccountStore.saveBoundState(this.activity, false);
                    MailSecurityOpenActivity.launch(this.activity, this.account);
                }
                // The activity finishes only on code 200, so the login screen stays in place after
                // an error code.
                this.activity.finish();
                return;
            }
            ToastHelper.getInstance(this.activity).showShort("code:" + apiResponse.code);
        }
    }

    @Override
    public final void onResult(Object object) {
        this.handleResult((ApiResponse)object);
    }
}
