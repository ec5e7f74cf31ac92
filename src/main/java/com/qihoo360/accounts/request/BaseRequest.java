/*
 * Abstract base that holds what a request needs: a context, an AuthConfig listener, and an account
 * and password set through setters before use. It also gives subclasses a Handler and a debug flag
 * copied from LogConfig.
 */
package com.qihoo360.accounts.request;

import android.content.Context;
import android.os.Handler;

import com.qihoo360.accounts.util.log.LogConfig;
import com.qihoo360.accounts.account.request.AuthConfig;

abstract class BaseRequest {
    protected static final boolean DEBUG_ENABLED = LogConfig.ENABLED;
    protected String mAccount;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds it, so a subclass must
     * be created on a thread that has a Looper.
     */
    protected Handler mHandler = new Handler();
    protected AuthConfig mListener;
    protected String mPassword;
    protected Context mContext;

    public BaseRequest(Context context, AuthConfig authConfig) {
        mContext = context;
        mListener = authConfig;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public void setCredentials(String account, String password) {
        mAccount = account;
        mPassword = password;
    }

    public void setPassword(String password) {
        mPassword = password;
    }
}
