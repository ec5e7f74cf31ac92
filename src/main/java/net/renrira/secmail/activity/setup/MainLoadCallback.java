/*
 * Handles the account list reply on the main security screen. A 200 reply that is bound and
 * carries items fills the adapter and attaches it to the list under the header. A 200 reply that
 * is unbound or has no items switches to the open screen for the account and closes this one.
 * Other codes show a toast, and a null reply only hides the keyboard.
 */
package net.renrira.secmail.activity.setup;

import net.renrira.secmail.helper.BrowserHelper;
import net.renrira.secmail.api.ResultCallback;
import net.renrira.secmail.api.model.ApiResponse;
import net.renrira.secmail.view.ToastHelper;

final class MainLoadCallback
implements ResultCallback {
    final MailSecurityMainActivity activity;
    private final String account;

    MainLoadCallback(MailSecurityMainActivity mailSecurityMainActivity, String account) {
        this.activity = mailSecurityMainActivity;
        this.account = account;
    }

    private void handleResult(ApiResponse apiResponse) {
        if (this.activity.inputView != null) {
            BrowserHelper.hideSoftInput(this.activity, this.activity.inputView);
        }
        if (apiResponse != null) {
            if (apiResponse.code == 200) {
                if (apiResponse.bound && apiResponse.items != null) {
                    this.activity.adapter.setItems(apiResponse.items);
                    // The header view is added before setAdapter is called, which older platform
                    // versions require.
                    this.activity.accountList.addHeaderView(this.activity.headerView);
                    this.activity.accountList.setAdapter(this.activity.adapter);
                    this.activity.adapter.notifyDataSetChanged();
                    return;
                }
                // Reached both when the reply is unbound and when it is bound but has a null item
                // list.
                MailSecurityOpenActivity.launch(this.activity, this.account);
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
