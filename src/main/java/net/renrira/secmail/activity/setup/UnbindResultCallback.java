/*
 * Handles the server reply to an unbind request from MailSecuritySetupActivity. It hides the
 * loading dialog first. On code 200 without an error, it clears the stored login state, shows a
 * toast, and closes both the main security screen and this activity; any other reply is shown as a
 * toast.
 */
package net.renrira.secmail.activity.setup;

import net.renrira.secmail.api.ResultCallback;
import net.renrira.secmail.api.model.ApiResponse;
import net.renrira.secmail.helper.BrowserHelper;
import net.renrira.secmail.view.ToastHelper;

final class UnbindResultCallback implements ResultCallback {
	
	final MailSecuritySetupActivity activity;
    
	UnbindResultCallback(MailSecuritySetupActivity activity) {
		this.activity = activity;
	}
	
	private void showUnbindResult(ApiResponse result) {
		if (this.activity.loadingDialog != null) {
			BrowserHelper.hideDialog(this.activity, this.activity.loadingDialog);
		}
    	// A null result only hides the dialog, and no message is shown.
    	if (result != null) {
    		if (result.code == 200) {
    			if (!result.hasError) {
    				LoginAccountStore.clearLoginState(this.activity);
    				ToastHelper.getInstance(activity).showShort("解绑成功");
    				if (MailSecurityMainActivity.instance != null) {
    					MailSecurityMainActivity.instance.finish();
    				}
    				this.activity.finish();
    			} else {
    				ToastHelper.getInstance(this.activity).showShort(result.message);
    			}
    		} else {
    			// Non-200 replies show the code and the message, for example "code:500 Server
    			// error".
    			ToastHelper.getInstance(this.activity).showShort("code:" + result.code + " " + result.message);
    		}
    	}
    }

    @Override
    public void onResult(Object t) {
    	// The cast assumes the caller always delivers an ApiResponse or null; any other type throws
    	// ClassCastException.
    	showUnbindResult((ApiResponse) t);
    }
}
