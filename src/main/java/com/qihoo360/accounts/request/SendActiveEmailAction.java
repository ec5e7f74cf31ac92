/*
 * Requests an account activation email. sendActiveEmail checks the network and a non-empty trimmed
 * account, and posts MSG_FAILURE with a code pair if either check fails. Otherwise it runs a
 * SendActiveEmailRequest through SendActiveEmailCallback, which posts its result to the same
 * handler. The handler is built on the given looper, so results arrive on that looper's thread.
 */
package com.qihoo360.accounts.request;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo360.accounts.callbacks.ActiveEmailListener;
import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.account.request.SendActiveEmailRequest;
import com.qihoo360.accounts.net.util.NetworkUtils;

public final class SendActiveEmailAction {

    private static final String TAG = "ACCOUNT.SendActiveEmail";

    /**
     * SendActiveEmailCallback and SendActiveEmailHandler use the literals 0 and 1, so these values
     * must stay in step with them.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;

    final SendActiveEmailHandler handler;

    final ActiveEmailListener listener;

    private final Context context;
    private final AuthConfig config;

    private SendActiveEmailAction(Context context, AuthConfig config, Looper looper, ActiveEmailListener listener) {
        this.context = context;
        this.config = config;
        this.handler = new SendActiveEmailHandler(this, looper);
        this.listener = listener;
    }

    private void sendActiveEmail(String account, String otherid) {
        // account must be non-null, because trim is called on it before any check; a
        // whitespace-only account then counts as empty.
        account = account.trim();
        // The network is checked first, so an empty account while offline reports 20100, not
        // 20015.
        if (!NetworkUtils.isNetworkAvailable(context))
            handler.obtainMessage(MSG_FAILURE, 10001, 20100).sendToTarget();
        else if (TextUtils.isEmpty(account))
            handler.obtainMessage(MSG_FAILURE, 10002, 20015).sendToTarget();
        else {
            SendActiveEmailRequest request = new SendActiveEmailRequest(context, config, account, "", otherid);
            final SendActiveEmailCallback callback = new SendActiveEmailCallback(this, request);
            callback.execute();
        }
    }

}
