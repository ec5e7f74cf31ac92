/*
 * Posts the result of the activation-email request to owner.handler: what 1 for failure, with arg1
 * 10001 for transport errors or 10000 for server errors, and what 0 with the cookie map on
 * success.
 */
package com.qihoo360.accounts.request;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.account.response.SendActiveEmailResponse;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.net.request.RequestTask;
import com.qihoo360.accounts.util.log.LogConfig;

import java.util.Map;

/**
 * 请求回调|结果处理
 */
final class SendActiveEmailCallback extends RequestTask {

    final SendActiveEmailAction owner;

    SendActiveEmailCallback(SendActiveEmailAction owner, ParamsUriRequest request) {
        super(request);

        this.owner = owner;
    }

    @Override
    public final void onError(int statusCode) {
        if (LogConfig.D)
            Log.e("ACCOUNT.SendActiveEmail", "send active email fail, code=" + statusCode);

        // arg2 holds the status code given to onError, and obj stays null so the handler shows no
        // tips.
        owner.handler.obtainMessage(1, 10001, statusCode, null).sendToTarget();
    }

    @Override
    protected final void onSuccess(String contents) {
        if (LogConfig.V)
            Log.d("ACCOUNT.SendActiveEmail", "send active email, response data=" + contents);

        SendActiveEmailResponse result = new SendActiveEmailResponse();
        String errStr = null;
        if (result.consume(contents) && result.errno == 0) {
            Map<String, String> cookies = getCookies();
            // The cookie map from the response is the message object; it may be null.
            owner.handler.obtainMessage(0, cookies).sendToTarget();
        } else {
            if (!TextUtils.isEmpty(result.errmsg))
                errStr = result.errmsg;
            // A failed parse also lands here, with whatever errno and errmsg the response object
            // holds.
            owner.handler.obtainMessage(1, 10000, result.errno, errStr).sendToTarget();
        }
    }

}
