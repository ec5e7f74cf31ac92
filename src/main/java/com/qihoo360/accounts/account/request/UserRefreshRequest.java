/*
 * Describes a user-info fetch for the account service, with all parameter work done once in the
 * constructor. It builds an optional comma-joined fields value, head_type and sso_tag, then lets
 * AuthConfig append common parameters under GET_USER_INFO_ACTION. getParams only encrypts that
 * prebuilt list, and getUri takes the base URI from AuthConfig. getEncoding returns qid and token
 * formatted as a cookie string.
 */
package com.qihoo360.accounts.account.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.util.log.LogConfig;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class UserRefreshRequest implements ParamsUriRequest {

    private static final String TAG = "ACCOUNT.UserCenterUpdate";

    public UserRefreshRequest(final Context context, final AuthConfig auth, final String qid,
                              final String token, final Set fields, final String headType) {
        this(context, auth, qid, token, fields, headType, null);
    }

    public UserRefreshRequest(final Context context, final AuthConfig auth, final String qid,
                              final String token, final Set fields, final String headType, final String sso_tag) {
        this.context = context;
        this.auth = auth;
        this.qid = qid;
        this.token = token;
        // qid is added only when the caller asks for at least one field, so a null or empty set
        // sends no fields parameter at all. Being a set, a caller-supplied qid is not repeated.
        fieldSet = new HashSet<String>();
        if (fields != null && fields.size() > 0) {
            fieldSet.add("qid");
            fieldSet.addAll(fields);
        }
        this.headType = headType;
        params = new ArrayList<NameValuePair>();
        if (fieldSet.size() > 0) {
            String f = EMPTY;
            // Joins with commas, adding a separator only once f is non-empty, in HashSet iteration
            // order, which is unspecified. Example: fields {"nickname"} gives the set {qid,
            // nickname} and a value of either "qid,nickname" or "nickname,qid".
            for (final String s : (HashSet<String>) fieldSet) {
                if (!TextUtils.isEmpty(f)) {
                    f += ",";
                }
                f += s;
            }
            params.add(new BasicNameValuePair("fields", f));
        }
        // head_type and sso_tag are sent only when non-empty; the six-argument constructor passes
        // a null sso_tag, so it is left out there.
        if (!TextUtils.isEmpty(this.headType)) {
            params.add(new BasicNameValuePair("head_type", this.headType));
        }
        if (LogConfig.DEBUG) {
            Log.e(TAG, "sso_tag: " + sso_tag);
        }
        if (!TextUtils.isEmpty(sso_tag)) {
            params.add(new BasicNameValuePair("sso_tag", sso_tag));
        }
        // Common parameters are appended here, once, so getParams can be called repeatedly without
        // the list growing.
        this.auth.addCommonParams(context, GET_USER_INFO_ACTION, params);
    }

    public static final String GET_USER_INFO_ACTION = "CommonAccount.getUserInfo";

    private final Context context;
    private final AuthConfig auth;
    private final String qid;
    private final String token;
    private final HashSet fieldSet;
    private final ArrayList params;
    private final String headType;

    @Override
    public final URI getUri() {
        // Stays null if building the base URI throws.
        URI result = null;
        try {
            result = auth.buildBaseUri();
        } catch (final Exception e) {
            if (LogConfig.DEBUG) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return result;
    }

    // Cookie carrying the Q and T credentials
    @Override
    public final String getEncoding() {
        return "Q=" + qid + "; T=" + token;
    }

    @Override
    public final List getParams() {
        return auth.encryptParams(params);
    }

    public static final String HEAD_TYPE_A = "a";
    public static final String HEAD_TYPE_S = "s";
    public static final String HEAD_TYPE_M = "m";
    public static final String HEAD_TYPE_B = "b";
    public static final String HEAD_TYPE_Q = "q";

    public static final String EMPTY = "";
}
