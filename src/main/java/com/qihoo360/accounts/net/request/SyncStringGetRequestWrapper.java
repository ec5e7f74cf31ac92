/*
 * Builds an HttpGetRequest from a UriRequest, setting its URI and a Cookie header, and returns it
 * to the StringHttpRequest base through createRequest. Setup runs once in the constructor, and
 * cookies and response headers are later read from the same request object.
 */
package com.qihoo360.accounts.net.request;

import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;
import com.qihoo360.accounts.http.HttpGetRequest;
import com.qihoo360.accounts.http.HttpRequest;
import com.qihoo360.accounts.http.StringHttpRequest;
import com.qihoo360.accounts.http.UriRequest;

import java.net.URI;
import java.util.Map;

public final class SyncStringGetRequestWrapper extends StringHttpRequest {
    private static final String TAG3 = "ACCOUNT.SyncStringGetRequestWrapper";
    /**
     * Initialized before any constructor body, so applyRequestParams can configure it.
     */
    private final HttpGetRequest params = new HttpGetRequest();
    private final UriRequest requestInfo;

    private SyncStringGetRequestWrapper(UriRequest requestInfo) {
        this(requestInfo, (byte) 0);
    }

    /**
     * The byte parameter is ignored; it only gives the constructor a distinct signature.
     */
    private SyncStringGetRequestWrapper(UriRequest requestInfo, byte unused) {
        this.requestInfo = requestInfo;
        applyRequestParams();
    }

    private void applyRequestParams() {
        URI uri = requestInfo.getUri();

        if (LogConfig.logDebug) {
            Log.d(TAG3, "GET URI=" + uri);
        }

        params.setUri(uri);

        // Header value is the request info's getEncoding. No body parameters are set for this GET.
        params.addRequestHeader("Cookie", requestInfo.getEncoding());
    }

    private Map getCookies() {
        return params.getCookies();
    }

    private Map getResponseHeaders() {
        return params.getResponseHeaders();
    }

    @Override
    public final HttpRequest createRequest() {
        return params;
    }

}
