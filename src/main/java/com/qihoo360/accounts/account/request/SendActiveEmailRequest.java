/*
 * Builds the endpoint and parameters for a request that asks the account service to send an
 * activation email. getUri takes the base URI from the shared AuthConfig. getParams assembles the
 * account, type and destUrl pairs and has AuthConfig append its common parameters under
 * SEND_EMAIL_ACTION. It then returns AuthConfig's encrypted form of that list.
 */
package com.qihoo360.accounts.account.request;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.util.log.LogConfig;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class SendActiveEmailRequest implements ParamsUriRequest {

    private static final String TAG = "ACCOUNT.UserCenterSendActiveEmail";

    public SendActiveEmailRequest(final Context context,
                                  final AuthConfig auth,
                                  final String account,
                                  final String type,
                                  final String destUrl) {
        this.context = context;
        this.auth = auth;
        this.account = account;
        this.type = type;
        this.destUrl = destUrl;
    }

    private final Context context;
    private final AuthConfig auth;
    private String account;
    private String type;
    private String destUrl;
    private ArrayList emailParams;

    public static final String SEND_EMAIL_ACTION = "CommonAccount.sendActiveEmail";

    @Override
    public final URI getUri() {
        // Stays null when building the base URI throws; the exception is logged only in debug
        // builds.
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

    @Override
    public final String getEncoding() {
        // No encoding string is supplied for this request, so callers receive null.
        return null;
    }

    private final void sendEmail() {
        // A new list is made on every getParams call, so repeated calls do not pile up duplicate
        // pairs or common parameters.
        emailParams = new ArrayList<NameValuePair>();
        emailParams.add(new BasicNameValuePair("account", account));
        emailParams.add(new BasicNameValuePair("type", type));
        emailParams.add(new BasicNameValuePair("destUrl", destUrl));
        auth.addCommonParams(context, SEND_EMAIL_ACTION, emailParams);
    }

    @Override
    public final List getParams() {
        sendEmail();
        return auth.encryptParams(emailParams);
    }
}
