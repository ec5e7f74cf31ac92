/*
 * Request task behind RpcRequester. On a transport error it posts what 1 with arg1 10001 and the
 * status code. On a reply it builds an ApiResponse, attaches the response headers and cookies,
 * parses the body, and posts what 0 or what 1 to the owner's RpcHandler.
 */
package com.qihoo360.accounts.request;

import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;
import com.qihoo360.accounts.config.AccountConstants;
import com.qihoo360.accounts.config.ResponseType;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.net.request.RequestTask;
import com.qihoo360.accounts.account.response.ApiResponse;

import java.util.Map;

final class RpcTask extends RequestTask {
    final RpcRequester mOwner;
    final ResponseType mResponseType;
    final String mRequestName;

    RpcTask(RpcRequester owner, ParamsUriRequest request, String requestName) {
        super(request, '\0');
        mOwner = owner;
        mResponseType = null;
        mRequestName = requestName;
    }

    @Override
    public final void onError(int statusCode) {
        if (LogConfig.ERROR_ENABLED) {
            Log.e("ACCOUNT.QucRpc", "fail, code=" + statusCode);
        }
        RpcHandler handler = mOwner.mHandler;
        handler.obtainMessage(1, 10001, statusCode, AccountConstants.MSG_REQUEST_ERROR).sendToTarget();
    }

    @Override
    protected final void onSuccess(String response) {
        if (LogConfig.DEBUG_ENABLED) {
            Log.d("ACCOUNT.QucRpc", "response data=" + response);
        }
        final ApiResponse resp;
        if (mResponseType == null) {
            resp = new ApiResponse();
        } else {
            resp = new ApiResponse(mResponseType);
        }
        // mRequestName comes from sendRequestWithName; when it is null, the data field is not set
        // here.
        if (mRequestName != null) {
            resp.setDataField(mRequestName);
        }
        Map<String, String> headers = getResponseHeaders();
        Map<String, String> params = getCookies();
        resp.setExtraMap(headers);
        resp.setExtra(params);

        RpcHandler handler = mOwner.mHandler;
        // Example: a reply parsed with errno 0 posts what 0 and reaches onResult; errno 1004 posts
        // arg1 10000, arg2 1004, and the listener gets that response's errmsg.
        if (resp.consume(response) && resp.errno == 0) {
            handler.obtainMessage(0, resp).sendToTarget();
        } else {
            int code = resp.errno;
            handler.obtainMessage(1, 10000, code, resp).sendToTarget();
        }
    }
}
