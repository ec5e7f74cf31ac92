/*
 * Sends CommonAccount.modifyAccountPwd. The constructor passes the old and new passwords through
 * Md5Utils.md5 and keeps only the results. It then builds the account, oldpwd and newpwd pairs,
 * followed by the common pairs and the signature. getParams encrypts that fixed list, getUri
 * returns the shared endpoint or null, and getEncoding is always null.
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

public final class ModifyPasswordRequest implements ParamsUriRequest {

    private static final String LOG_TAG = "ACCOUNT.UserCenterModifyPwd";

    private final Context mContext;
    private final AuthConfig mBuilder;
    
    private final ArrayList params;
    /**
     * Only the hashed forms are stored; this object does not keep the plain password strings.
     */
    private final String oldPwdHash;
    private final String newPwdHash;
    private final String account;
    
    public static final String ACTION_NAME = "CommonAccount.modifyAccountPwd";

    public ModifyPasswordRequest(Context context, AuthConfig builder, String account, String oldPwdStr, String newPwdStr) {
    	this.mContext = context;
        this.mBuilder = builder;
        this.account = account;
        // The hashes are computed once, at construction, so the list sent is fixed from then on.
        this.oldPwdHash = Md5Utils.md5(oldPwdStr);
        this.newPwdHash = Md5Utils.md5(newPwdStr);
        
        this.params = new ArrayList();
        this.params.add(new BasicNameValuePair("account", this.account));
        this.params.add(new BasicNameValuePair("oldpwd", this.oldPwdHash));
        this.params.add(new BasicNameValuePair("newpwd", this.newPwdHash));
        
        // Signing runs after all three account pairs are in the list.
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
