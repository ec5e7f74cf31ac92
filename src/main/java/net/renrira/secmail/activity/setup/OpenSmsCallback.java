/*
 * Handles the reply to the SMS code request on the open screen. After the keyboard is hidden, a
 * 200 reply toasts the server message and starts the resend countdown thread.
 */
package net.renrira.secmail.activity.setup;

import net.renrira.secmail.helper.BrowserHelper;
import net.renrira.secmail.api.ResultCallback;
import net.renrira.secmail.api.model.ApiResponse;
import net.renrira.secmail.view.ToastHelper;

final class OpenSmsCallback
implements ResultCallback {
    final MailSecurityOpenActivity activity;

    OpenSmsCallback(MailSecurityOpenActivity mailSecurityOpenActivity) {
        this.activity = mailSecurityOpenActivity;
    }

    private void handleResult(ApiResponse apiResult) {
        if (this.activity.captchaInput != null) {
            BrowserHelper.hideSoftInput(this.activity, this.activity.captchaInput);
        }
        // A null result (the server out of reach) is ignored, as on the other security screens.
        if (apiResult != null && apiResult.code == 200) {
            ToastHelper.getInstance(this.activity).showShort(apiResult.message);
            // Each successful reply starts its own thread, and every such thread posts to the same
            // static handler.
            new CaptchaCountdownThread(this).start();
        }
    }

    @Override
    public final void onResult(Object object) {
        this.handleResult((ApiResponse)object);
    }
}
