/*
 * Starts client authorization for one package name: startAuth builds a CSAuthRequest from the held
 * context and config, pairs it with this object in a CSAuthTask and executes it, so the task can
 * reach the StatusListener below.
 */
package com.qihoo360.accounts.request;

import android.content.Context;

import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.account.request.CSAuthRequest;
import com.qihoo360.accounts.util.log.LogConfig;

/**
 * 客戶端授權
 */
public final class CSAuth {

    private static final String TAG = "ACCOUNT.CSAuth";
    
    protected final static boolean DEBUG = LogConfig.ENABLED;
    
    private final Context context;
    private final AuthConfig config;

    /**
     * Package-private rather than private, so classes in this package that receive this object,
     * such as CSAuthTask, can read it.
     */
    final StatusListener listener;

    private CSAuth(Context context, AuthConfig config, StatusListener listener) {
        this.context = context;
        this.config = config;

        this.listener = listener;

    }

    private void startAuth(String package_name) {
        //進入認證服務器
        final CSAuthRequest request = new CSAuthRequest(context, config, package_name);
        final CSAuthTask task = new CSAuthTask(this, request);

        task.execute();
    }
    
}
