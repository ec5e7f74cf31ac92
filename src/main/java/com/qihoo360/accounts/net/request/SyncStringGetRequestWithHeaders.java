/*
 * Builds an HttpPostRequest whose URI, Cookie header and POST parameters come from a
 * ParamsUriRequest, and returns it to the StringHttpRequest base through createRequest. All setup
 * happens in the constructor. getCookies then exposes cookies read from that same request object.
 */
package com.qihoo360.accounts.net.request;

import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;
import com.qihoo360.accounts.http.HttpPostRequest;
import com.qihoo360.accounts.http.HttpRequest;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.http.StringHttpRequest;

import java.net.URI;
import java.util.Map;

public final class SyncStringGetRequestWithHeaders extends StringHttpRequest {
    private static final String TAG4 = "ACCOUNT.SyncStringGetRequestWrapper";

    /**
     * Field initializers run before the constructor body, so params exists when applyRequestParams
     * writes to it.
     */
    private final HttpPostRequest params = new HttpPostRequest();
    private final ParamsUriRequest requestParams;

    public SyncStringGetRequestWithHeaders(ParamsUriRequest requestInfo) {
        this(requestInfo, (byte) 0);
    }

    /**
     * The byte parameter only distinguishes this overload and is ignored.
     */
    private SyncStringGetRequestWithHeaders(ParamsUriRequest requestInfo, byte unused) {
        this.requestParams = requestInfo;
        applyRequestParams();
    }

    private void applyRequestParams() {
        URI uri = requestParams.getUri();

        if (LogConfig.logDebug) {
            Log.d(TAG4, "GET URI=" + uri);
        }

        params.setUri(uri);

        params.addRequestHeader("Cookie", requestParams.getEncoding());

        // Sends the request info's parameters as the POST body.
        params.setPostParams(requestParams.getParams());
    }

    public final Map getCookies() {
        return params.getCookies();
    }

    private Map getResponseHeaders() {
        return params.getResponseHeaders();
    }

    @Override
    public final HttpRequest createRequest() {
        // Returns the instance configured at construction on every call.
        return params;
    }

}
