/*
 * Turns the outcome of an email-registration request into messages on the owning EmailRegister's
 * handler. A transport failure becomes what 1 with arg1 10001 and the HTTP code. A response body
 * is parsed as a StringResult and, depending on its errno and whether a token was given, becomes
 * success (what 2 with the result string), code 11, code 12, or a what 1 failure with arg1 10000.
 */
package com.qihoo360.accounts.request;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.account.response.StringResult;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.net.request.RequestTask;
import com.qihoo360.accounts.util.log.LogConfig;

final class EmailRegisterCallback extends RequestTask {

    final EmailRegister owner;

    /**
     * token不为空时，服务端返回的错误码和错误信息会转发给回调
     */
    final String token;

    EmailRegisterCallback(EmailRegister owner, ParamsUriRequest request, String token) {
        super(request);
        this.owner = owner;
        this.token = token;
    }

    @Override
    public final void onError(int httpCode) {
        if (LogConfig.errorEnabled) {
            Log.e("ACCOUNT.EmailRegister", "register fail, code=" + httpCode);
        }
        // arg1 10001 tells this transport failure apart from server-reported failures, which use
        // 10000.
        owner.handler.obtainMessage(1,
                10001, httpCode).sendToTarget();
    }

    @Override
    protected final void onSuccess(String data) {
        if (LogConfig.debugEnabled) {
            Log.d("ACCOUNT.EmailRegister", "register ok, data=" + data);
        }
        StringResult result = new StringResult();
        // Success needs both a successful parse and errno 0, so a body that cannot be parsed falls
        // through to the final branch.
        if (result.consume(data) && result.errno == 0) {
            String bt = result.data;
            owner.handler.obtainMessage(2, bt).sendToTarget();
        } else if (token != null && result.errno == 5010) {
            owner.handler.obtainMessage(11).sendToTarget();
        } else if (token != null && result.errno == 5011) {
            // For example, errno 5011 with a token posts what 12, arg1 10000, arg2 5011 and the
            // server's errmsg as obj.
            owner.handler.obtainMessage(12,
                    10000, result.errno, result.errmsg).sendToTarget();

        } else {
            // With a null token even errno 5010 lands here and is reported as 10000, 0 and an
            // empty message.
            int code = 0;
            if (token != null) {
                code = result.errno;
            }
            String msg = "";
            if (token != null && !TextUtils.isEmpty(result.errmsg)) {
                msg = result.errmsg;
            }
            owner.handler.obtainMessage(1,
                    10000, code, msg).sendToTarget();
        }
    }

}
