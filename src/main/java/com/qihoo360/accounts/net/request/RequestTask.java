/*
 * Builds a POST request with a string result. The URI, Cookie header and parameters come from a
 * ParamsUriRequest, and the request goes to the StringTask base through createRequest. Each
 * constructor creates the HttpPostRequest, stores the request info and then calls
 * applyRequestParams, in that order. Cookies and response headers are read back from the same
 * HttpPostRequest.
 */
package com.qihoo360.accounts.net.request;

import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;
import com.qihoo360.accounts.http.HttpPostRequest;
import com.qihoo360.accounts.http.HttpRequest;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.http.StringTask;

import java.net.URI;
import java.util.Map;

public abstract class RequestTask extends StringTask {
    private static final String TAG = "ACCOUNT.AsyncStringPostRequestWrapper";

    private final HttpPostRequest params;
    private final ParamsUriRequest requestParams;

    public RequestTask(ParamsUriRequest uriRequest) {
        // Routes to the byte overload, which uses the no-argument HttpPostRequest constructor.
        this(uriRequest, (byte) 0);
    }

    private RequestTask(ParamsUriRequest uriRequest, byte unused) {
        this.params = new HttpPostRequest();
        this.requestParams = uriRequest;
        applyRequestParams();
    }

    /**
     * The char parameter only selects this overload and is ignored. It differs from the byte
     * variant only by passing null to HttpPostRequest.
     */
    public RequestTask(ParamsUriRequest uriRequest, char unused) {
        this.params = new HttpPostRequest(null);
        this.requestParams = uriRequest;
        applyRequestParams();
    }

    private void applyRequestParams() {

        URI uri = requestParams.getUri();

        if (LogConfig.logDebug) {
            Log.d(TAG, "POST URI=" + uri);
        }

        params.setUri(uri);

        // Cookie header value is the request info's getEncoding.
        params.addRequestHeader("Cookie", requestParams.getEncoding());

        // Copies the request info's parameter map in as the POST body parameters.
        params.setPostParams(requestParams.getParams());
    }

    public final Map getCookies() {
        return params.getCookies();
    }

    public final Map getResponseHeaders() {
        return params.getResponseHeaders();
    }

    @Override
    public final HttpRequest createRequest() {
        return params;
    }
}
