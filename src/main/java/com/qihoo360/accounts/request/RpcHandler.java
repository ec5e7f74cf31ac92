/*
 * Delivers RPC outcomes to the owner's RpcListener on this handler's Looper: what 0 calls onResult
 * with the ApiResponse, and what 1 calls onError with arg1, arg2 and a message.
 */
package com.qihoo360.accounts.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.accounts.account.response.ApiResponse;

final class RpcHandler extends Handler {
    final RpcRequester mOwner;

    RpcHandler(RpcRequester owner, Looper looper) {
        super(looper);
        mOwner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            mOwner.mListener.onResult((ApiResponse) msg.obj);
            break;

        case 1:
            // Failures built from a parsed reply carry an ApiResponse, whose errmsg is used; early
            // failures carry the message string itself.
            if (msg.obj instanceof ApiResponse) {
                final ApiResponse response = (ApiResponse) msg.obj;
                mOwner.mListener.onError(msg.arg1, msg.arg2, response.errmsg);
            } else {
                mOwner.mListener.onError(msg.arg1, msg.arg2, (String) msg.obj);
            }
            break;
        }
        super.handleMessage(msg);
    }
}
