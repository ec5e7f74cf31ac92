/*
 * Sends UserIntf.modifyNickName with one nickname pair plus the common pairs, signed once in the
 * constructor. Unlike most request classes here, getEncoding returns the q and t values given to
 * the constructor. getParams encrypts the list, and getUri returns the shared endpoint or null.
 */
package com.qihoo360.accounts.account.request;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.util.log.LogConfig;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 修改昵称
 */
public final class ModifyNicknameRequest implements ParamsUriRequest {

    private static final String LOG_TAG = "ACCOUNT.UserCenterModifyNickname";

    private final Context mContext;
    private final AuthConfig mBuilder;
    
    private final ArrayList params;

    private final String qToken;
    private final String tToken;
    private final String nickname;
    
    public static final String ACTION_NAME = "UserIntf.modifyNickName";

    public ModifyNicknameRequest(Context context, AuthConfig builder, String q, String t, String nickname) {
    	this.mContext = context;
        this.mBuilder = builder;
        this.qToken = q;
        this.tToken = t;
        this.nickname = nickname;
        
        this.params = new ArrayList();
        this.params.add(new BasicNameValuePair("nickname", this.nickname));
        
        // nickname is added before this call so it is included in the signed list.
        mBuilder.addCommonParams(mContext, ACTION_NAME, this.params);
    }

    @Override
    public final String getEncoding() {
        // Values are joined as given, so q=abc and t=xyz give Q=abc; T=xyz, and a null prints as
        // null.
        return "Q=" + qToken + "; T=" + tToken;
    }

    @Override
    public final List getParams() {
        List encrypted = mBuilder.encryptParams(this.params);
        return encrypted;
    }
    
    public final URI getUri() {
        URI uri = null;
        try {
            uri = mBuilder.buildBaseUri();
        } catch (Exception e) {
            if (LogConfig.errorLog)
                Log.e(LOG_TAG, e.getMessage(), e);
        }

        return uri;
    }
}
