/*
 * Sends a request whose method name, extra pairs and Q/T map all come from the caller. The
 * constructor copies the given list and reads the Q and T map entries. getParams adds the common
 * pairs through AuthConfig and returns the encrypted list. getUri returns the shared endpoint, and
 * getEncoding joins the two map values.
 */
package com.qihoo360.accounts.account.request;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.util.log.LogConfig;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ApiRequest implements ParamsUriRequest {
    private static final String LOG_TAG = "ACCOUNT.UserCenterRpc";
    private final Context mContext;
    private final AuthConfig mBuilder;
    public  String action;
    /**
     * A separate list, so later changes to the caller's list do not reach this request.
     */
    private ArrayList params = new ArrayList();
    private String q;
    private String t;

    public ApiRequest(Context context, AuthConfig builder, String actionName, ArrayList params, Map qtInfoMap)
    {
        this.mContext = context;
        this.mBuilder = builder;
        if(params != null) {
            this.params.addAll(params);
        }
        this.action = actionName;
        if(qtInfoMap != null) {
            // A missing key leaves the field null, which getEncoding prints as text, for example
            // Q=null; T=abc.
            this.q = (String)qtInfoMap.get("Q");
            this.t = (String)qtInfoMap.get("T");
        }
    }

    private final void execute() {
        mBuilder.addCommonParams(this.mContext, this.action, this.params);
    }
    
    public final URI getUri() {
        URI uri =null; 
        try {
        	uri = mBuilder.buildBaseUri();
        } catch (Exception e) {
            if (LogConfig.errorLog)
                Log.e(LOG_TAG, e.getMessage(), e);
        }
        return uri;
    }

    public final String getEncoding() {
        return "Q=" + this.q + "; T=" + this.t;
    }

    @Override
    public final List getParams() {
        // Unlike the fixed-action request classes, which add the common pairs in their
        // constructors, this one adds them when getParams runs.
        execute();
        List encrypted = mBuilder.encryptParams(this.params);
        return encrypted;
    }

}
