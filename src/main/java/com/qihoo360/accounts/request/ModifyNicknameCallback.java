/*
 * Converts the nickname request's outcome into handler messages. Transport errors become what 1
 * with 10001 and the HTTP code, and response bodies are parsed as SendActiveEmailResponse.
 */
package com.qihoo360.accounts.request;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.account.response.SendActiveEmailResponse;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.net.request.RequestTask;
import com.qihoo360.accounts.util.log.LogConfig;

final class ModifyNicknameCallback extends RequestTask {

    final ModifyNickname owner;

    ModifyNicknameCallback(ModifyNickname owner, ParamsUriRequest request) {
        super(request);
        this.owner = owner;
    }

    @Override
    public final void onError(int httpCode) {
        if (LogConfig.errorEnabled) {
            Log.e("ACCOUNT.ModifyNickname", "register fail, code=" + httpCode);
        }
        owner.handler.obtainMessage(1,
                10001, httpCode).sendToTarget();
    }

    @Override
    protected final void onSuccess(String respData) {
        if (LogConfig.debugEnabled) {
            Log.d("ACCOUNT.ModifyNickname", "modify nickname, response data=" + respData);
        }
        SendActiveEmailResponse result = new SendActiveEmailResponse();
        // Only a parsed body with errno 0 counts as success, and then the whole response object is
        // posted as obj.
        if (result.consume(respData) && result.errno == 0) {
            owner.handler.obtainMessage(0, result).sendToTarget();
        } else {
            // The errno is forwarded as arg2 even when parsing failed, and an empty errmsg becomes
            // a null message rather than "".
            int code = result.errno;
            String msg = null;
            if (!TextUtils.isEmpty(result.errmsg)) {
                msg = result.errmsg;
            }
            owner.handler.obtainMessage(1,
                    10000, code, msg).sendToTarget();
        }
    }
}
