/*
 * Builds an HttpGetRequest for a UriRequest and supplies it to the ByteArrayTask base through
 * createRequest. Only the URI and a Cookie header are set, with no body parameters. Setup happens
 * once in the constructor, and later calls read cookies and headers from that same request object.
 */
package com.qihoo360.accounts.net.request;

import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;
import com.qihoo360.accounts.http.ByteArrayTask;
import com.qihoo360.accounts.http.HttpGetRequest;
import com.qihoo360.accounts.http.HttpRequest;
import com.qihoo360.accounts.http.UriRequest;

import java.net.URI;
import java.util.Map;

public abstract class AsyncBytesGetRequestWrapper extends ByteArrayTask {

    private static final String TAG = "ACCOUNT.AsyncBytesGetRequestWrapper";

    private final HttpGetRequest params = new HttpGetRequest(null);
    private final UriRequest requestInfo;

    private AsyncBytesGetRequestWrapper(UriRequest requestInfo) {
        // The byte argument only selects the two-argument overload.
        this(requestInfo, (byte) 0);
    }

    /**
     * The byte parameter exists to give a distinct signature and is ignored. The params field is
     * already built by its initializer before this body runs.
     */
    private AsyncBytesGetRequestWrapper(UriRequest requestInfo, byte unused) {
        this.requestInfo = requestInfo;
        applyRequestParams();
    }

    private void applyRequestParams() {

        URI uri = requestInfo.getUri();

        if (LogConfig.logDebug) {
            Log.d(TAG, "GET URI=" + uri);
        }

        params.setUri(uri);

        // The cookie comes from getEncoding. Unlike the POST variants, no parameters are attached.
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
        // Always the single configured request held in the field.
        return params;
    }

}
