/*
 * Sends UserIntf.login. The constructor builds the whole pair list once: username, the
 * Md5Utils.md5 value of the password, fixed sec_type and is_keep_alive values, head_type and an
 * optional ignore_captcha flag. When credentials are given, their sc and uc tokens are added,
 * followed by the common pairs and the signature. getParams encrypts that same list on each call,
 * and getEncoding is always null.
 */
package com.qihoo360.accounts.account.request;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.util.log.LogConfig;
import com.qihoo360.accounts.util.Md5Utils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 用户登录
 */
public final class LoginRequest implements ParamsUriRequest {

    private static final String LOG_TAG = "ACCOUNT.UserCenterLogin";

    private final Context mContext;
    private final AuthConfig mBuilder;
    
    private final ArrayList params;
    
    private final Credentials mCredentials;
    private final String username;
    /**
     * The plain password stays in this field; only its hashed form goes into params.
     */
    private final String password;

    public static final String ACTION_NAME = "UserIntf.login";

    public static final String DATA_SEC_TYPE = "data";

    public LoginRequest(Context context, AuthConfig builder, Credentials credentials, String username, String password, boolean ignoreCaptcha, String headType) {
        this.mContext = context;
        this.mBuilder = builder;
        this.mCredentials = credentials;
        this.username = username;
        this.password = password;
        
        this.params = new ArrayList();
        this.params.add(new BasicNameValuePair("username", this.username));
        this.params.add(new BasicNameValuePair("password", Md5Utils.md5(this.password)));
        this.params.add(new BasicNameValuePair("sec_type", DATA_SEC_TYPE));
        this.params.add(new BasicNameValuePair("head_type", headType));
        this.params.add(new BasicNameValuePair("is_keep_alive", "1"));
        // ignore_captcha is only ever sent as 1; false leaves the pair out rather than sending 0.
        if (ignoreCaptcha) {
            this.params.add(new BasicNameValuePair("ignore_captcha", "1"));
        }
        
        // Credentials are optional here, and null skips both sc and uc.
        if (mCredentials != null) {
            this.params.add(new BasicNameValuePair("sc", mCredentials.scToken));
            this.params.add(new BasicNameValuePair("uc", mCredentials.ucToken));
        }

       // Runs last, so every login field added above is in the signed list.
       mBuilder.addCommonParams(mContext, ACTION_NAME, this.params);
    }

    public final String getEncoding() {
        return null;
    }

    @Override
    public final List getParams() {
        List encrypted = mBuilder.encryptParams(this.params);
        return encrypted;
    }
    
    public final URI getUri() {
        URI uri =null; 
        try {
        	uri = mBuilder.buildBaseUri();
        } catch (Exception e) {
            // Logs e.toString(), which includes the exception class name, where ApiRequest and
            // several others log getMessage; the method returns null after a failure.
            if (LogConfig.errorLog) {
                Log.e(LOG_TAG, e.toString(), e);
            }
        }

        return uri;
    }
}
