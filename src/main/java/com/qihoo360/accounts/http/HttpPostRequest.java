/*
 * Performs an HTTP POST with an optional URL-encoded form body, reusing HttpGetRequest's fields
 * and its header, cookie and URI helpers. Its private sendRequest follows the parent's steps but
 * builds an HttpPost and, when postParams is set, encodes them as a UTF-8 form entity. execute is
 * overridden so that both the first attempt and the retry call this POST version, because a
 * private method in the parent is not overridden.
 */
package com.qihoo360.accounts.http;

import android.util.Log;

import com.qihoo360.accounts.config.AccountConstants;
import com.qihoo360.accounts.util.log.LogConfig;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public final class HttpPostRequest extends HttpGetRequest {
    private static final String TAG = "ACCOUNT.HttpPostRequest";
    /**
     * Name-value pairs for the form body; when null, no entity is sent.
     */
    private List postParams = null;

    public HttpPostRequest() {
    }

    public HttpPostRequest(List headerNames) {
        super(headerNames);
    }

    private void sendRequest() throws RequestException {
        DefaultHttpClient client = null;
        try {
            try {
                client = new DefaultHttpClient();
                // Same proxy rule as the GET request: a non-null sCertPath and a nonzero
                // sLastErrorCode serve as host and port.
                if (AccountConstants.sCertPath != null
                        && AccountConstants.sLastErrorCode != 0) {
                    HttpHost proxy = new HttpHost(AccountConstants.sCertPath,
                            AccountConstants.sLastErrorCode);
                    client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                            proxy);

                }
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                        connectTimeout);
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                        socketTimeout);
                final HttpPost request = new HttpPost(uri);
                applyRequestHeaders(request);

                if (postParams != null) {
                    // An encoding failure here, or list elements that are not NameValuePair, end
                    // in the generic catch as 20107.
                    request.setEntity(new UrlEncodedFormEntity(postParams, "utf-8"));
                }

                HttpResponse response = client.execute(request);
                // Recorded before the status check, so headers survive a non-200 response.
                collectResponseHeaders(response);

                int status = response.getStatusLine().getStatusCode();
                if (status != HttpStatus.SC_OK) {
                    if (LogConfig.errorEnabled) {
                        Log.e(TAG, "Invalid server response: " + status);
                    }
                    // The HTTP status is the error code, e.g. 500.
                    throw new RequestException(status, HttpRequest.MESSAGE_SERVER_RESPONSE);
                }

                collectCookies(client);

                // A read timeout while consuming the body surfaces as 20102, not 20104, because
                // this inner catch handles it first.
                try {
                    HttpEntity entity = response.getEntity();
                    consumer.consume(entity);
                } catch (IOException e) {
                    if (LogConfig.errorEnabled) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    throw new RequestException(20102,
                            HttpRequest.MESSAGE_RECEIVE_RESPONSE, e);
                }
            } catch (ClientProtocolException e) {
                throw new RequestException(20101,
                        HttpRequest.MESSAGE_CLIENT_PROTOCOL, e);
            } catch (ConnectTimeoutException e) {
                throw new RequestException(20103,
                        HttpRequest.MESSAGE_CLIENT_PROTOCOL, e);
            } catch (SocketTimeoutException e) {
                throw new RequestException(20104,
                        HttpRequest.MESSAGE_CLIENT_PROTOCOL, e);
            } catch (RequestException e) {
                // Rethrown as-is so that status codes and 20102 are not turned into 20107.
                throw e;
            } catch (Exception e) {
                throw new RequestException(20107,
                        HttpRequest.MESSAGE_UNKNOWN, e);
            }
        } finally {
            if (client != null) {
                // Each attempt's client is shut down here; a retry starts with a new client and an
                // empty cookie store.
                client.getConnectionManager().shutdown();
            }
        }
    }

    @Override
    public void execute() throws RequestException {
        try {
            sendRequest();
        } catch (RequestException e) {
            int errorCode = e.getErrorCode();
            // Timeouts are not retried. Otherwise switchToHttp rewrites the uri and the same form
            // body is posted once more, and any failure of that attempt propagates.
            if (retryWithHttp && errorCode != 20103
                    && errorCode != 20104) {
                switchToHttp();
                sendRequest();
            } else {
                throw e;
            }
        }
    }

    public final void setPostParams(List postParams) {
        // Stored by reference and encoded on each attempt, so changes made to the list before
        // execute are sent.
        this.postParams = postParams;
    }
}
