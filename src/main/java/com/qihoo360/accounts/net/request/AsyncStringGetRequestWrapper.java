/*
 * Builds an HttpGetRequest from a UriRequest, setting its URI and a Cookie header, and returns it
 * to the StringTask base through createRequest. All configuration happens once in the constructor.
 * The same object is later read for cookies.
 */
package com.qihoo360.accounts.net.request;

import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;
import com.qihoo360.accounts.http.HttpGetRequest;
import com.qihoo360.accounts.http.HttpRequest;
import com.qihoo360.accounts.http.StringTask;
import com.qihoo360.accounts.http.UriRequest;

import java.net.URI;
import java.util.Map;

public abstract class AsyncStringGetRequestWrapper extends StringTask {
    private static final String TAG = "ACCOUNT.AsyncStringGetRequestWrapper";

    private final HttpGetRequest params = new HttpGetRequest();
    private final UriRequest requestInfo;

    private AsyncStringGetRequestWrapper(UriRequest requestInfo) {
        // Delegates with a dummy byte to reach the constructor that does the setup.
        this(requestInfo, (byte) 0);
    }

    /**
     * The byte parameter is ignored. The field initializer has already created params, so
     * applyRequestParams can write to it.
     */
    private AsyncStringGetRequestWrapper(UriRequest requestInfo, byte unused) {
        this.requestInfo = requestInfo;
        applyRequestParams();
    }

    private void applyRequestParams() {

        URI uri = requestInfo.getUri();

        if (LogConfig.logDebug) {
            Log.d(TAG, "GET URI=" + uri);
        }

        params.setUri(uri);

        // Cookie header value taken from the request info's getEncoding.
        params.addRequestHeader("Cookie", requestInfo.getEncoding());
    }

    private Map getCookies() {
        return params.getCookies();
    }

    @Override
    public final HttpRequest createRequest() {
        // Returns the one request configured at construction.
        return params;
    }

}
