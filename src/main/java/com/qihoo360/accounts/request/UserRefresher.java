/*
 * Refreshes a user's account data. refresh checks the network and the qid, builds a
 * UserRefreshRequest with or without the stored session id, and runs a RefreshUserCallback with
 * the token, token type and trimmed qid. Early failures are posted to mHandler as what 1, to be
 * handled on the Looper given to the constructor.
 */
package com.qihoo360.accounts.request;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo360.accounts.callbacks.AccountListener;
import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.account.request.UserRefreshRequest;
import com.qihoo360.accounts.net.util.NetworkUtils;

import java.util.Set;

public final class UserRefresher {

    private static final String LOG_TAG = "ACCOUNT.RefreshUser";

    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;
    private static final int MSG_ERROR = 2;

    final RefreshUserHandler mHandler;
    final AccountListener mListener;
    private final Context mContext;
    private final AuthConfig mCallback;
    /**
     * Optional session id; setSessionId must be called before refresh for it to take effect.
     */
    private String mSessionId = null;

    private UserRefresher(Context context, AuthConfig authConfig, Looper looper, AccountListener accountListener) {
        mContext = context;
        mCallback = authConfig;
        mHandler = new RefreshUserHandler(this, looper);
        mListener = accountListener;
    }

    private void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    private void refresh(String qid, String token, String tokenType, final Set scopes, String scene) {
        // qid must not be null, since trim runs before any check; a qid made only of spaces trims
        // to empty and is rejected below.
        qid = qid.trim();
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            // Network is checked before qid, so being offline with a blank qid reports
            // 10001/20100, not 10002/20015; these failure messages carry no obj.
            mHandler.obtainMessage(MSG_FAILURE, 10001, 20100).sendToTarget();
        } else if (TextUtils.isEmpty(qid)) {
            mHandler.obtainMessage(MSG_FAILURE, 10002, 20015).sendToTarget();
        } else {
            UserRefreshRequest userRefreshRequest;
            if (!TextUtils.isEmpty(mSessionId)) {
                userRefreshRequest = new UserRefreshRequest(mContext, mCallback, token, tokenType, scopes, scene, mSessionId);    
            } else {
                userRefreshRequest = new UserRefreshRequest(mContext, mCallback, token, tokenType, scopes, scene);
            }
            new RefreshUserCallback(this, userRefreshRequest, token, tokenType, qid).execute();
        }
    }
}
