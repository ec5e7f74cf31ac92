/*
 * Public entry point for generic account RPCs: given a method name and parameters, it builds an
 * ApiRequest and runs an RpcTask. RpcHandler then passes the results to the RpcListener on the
 * Looper given at construction. sendRequest is sendRequestWithName with a null request name.
 */
package com.qihoo360.accounts.request;

import android.content.Context;
import android.os.Looper;

import com.qihoo360.accounts.config.AccountConstants;
import com.qihoo360.accounts.callbacks.RpcListener;
import com.qihoo360.accounts.account.request.ApiRequest;
import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.net.util.NetworkUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public final class RpcRequester {
    private static final String LOG_TAG = "ACCOUNT.QucRpc";

    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;

    private final Context mContext;
    private final AuthConfig mCallback;
    final RpcHandler mHandler;
    final RpcListener mListener;

    public RpcRequester(Context context, AuthConfig authConfig, Looper looper, RpcListener rpcListener) {
        mContext = context;
        mCallback = authConfig;
        mHandler = new RpcHandler(this, looper);
        mListener = rpcListener;
    }

    public final void sendRequest(String methodName, ArrayList<NameValuePair> paramList) {
        sendRequestWithName(methodName, paramList, null);
    }

    public final void sendRequestWithName(String rpcName, ArrayList<NameValuePair> paramList, String requestName) {
        // Without network nothing is sent, but the failure still goes through the handler, so
        // onError(10001, 20100, network message) runs later on the Looper thread rather than
        // inside this call.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            mHandler.obtainMessage(MSG_FAILURE, 10001, 20100, AccountConstants.MSG_NETWORK_ERROR).sendToTarget();
            return;
        }
        // Null is passed for the extra parameter map, unlike HeadShotUploader, which passes qid
        // and token there.
        final ApiRequest request = new ApiRequest(mContext, mCallback, rpcName, paramList, null);
        new RpcTask(this, request, requestName).execute();
    }
}
