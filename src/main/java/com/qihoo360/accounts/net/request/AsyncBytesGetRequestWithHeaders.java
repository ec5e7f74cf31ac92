/*
 * Builds an HttpPostRequest from a ParamsUriRequest and hands it to the ByteArrayTask base through
 * createRequest. The constructor sets it up once: URI, a Cookie header and the POST parameters.
 * Afterwards, getResponseHeaders reads from that same request object.
 */
package com.qihoo360.accounts.net.request;

import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;
import com.qihoo360.accounts.http.ByteArrayTask;
import com.qihoo360.accounts.http.HttpPostRequest;
import com.qihoo360.accounts.http.HttpRequest;
import com.qihoo360.accounts.http.ParamsUriRequest;

import java.net.URI;
import java.util.ArrayList;
import java.util.Map;

public abstract class AsyncBytesGetRequestWithHeaders extends ByteArrayTask {
    private static final String TAG = "ACCOUNT.AsyncBytesGetRequestWrapper";

    private final HttpPostRequest params;
    private final ParamsUriRequest requestParams;

    /**
     * The list goes straight to the HttpPostRequest constructor. The request info is kept so
     * applyRequestParams can read it.
     */
    public AsyncBytesGetRequestWithHeaders(ParamsUriRequest requestInfo, ArrayList list) {
        this.params = new HttpPostRequest(list);
        requestParams = requestInfo;

        // Must run after both fields are assigned, because applyRequestParams reads requestParams
        // and writes into params.
        applyRequestParams();
    }

    /**
     * Passes a null list on to the public constructor.
     */
    private AsyncBytesGetRequestWithHeaders(ParamsUriRequest requestInfo) {
            this(requestInfo, null);
    }

    private void applyRequestParams() {

        URI uri = requestParams.getUri();

        if (LogConfig.logDebug) {
            Log.d(TAG, "GET URI=" + uri);
        }

        params.setUri(uri);

        // The Cookie header value comes from the request info's getEncoding.
        params.addRequestHeader("Cookie", requestParams.getEncoding());

        params.setPostParams(requestParams.getParams());
    }

    private Map getCookies() {
        return params.getCookies();
    }

    public final Map getResponseHeaders() {
        return params.getResponseHeaders();
    }

    @Override
    public final HttpRequest createRequest() {
        // Returns the same instance on every call, so the configuration done in the constructor is
        // what gets executed.
        return params;
    }

}
