/*
 * Performs an HTTP GET with Apache HttpClient and passes the body to an EntityConsumer, keeping
 * selected response headers and cookies on the instance. Callers set the uri and the consumer, may
 * add request headers, then call execute. execute runs sendRequest, which builds a fresh client
 * for each attempt, applies the proxy, timeouts and headers, requires status 200 and then hands
 * the entity to the consumer. Each failure becomes a RequestException carrying either the HTTP
 * status or a 201xx code, and execute retries once over plain http when retryWithHttp is set.
 */
package com.qihoo360.accounts.http;

import android.util.Log;

import com.qihoo360.accounts.config.AccountConstants;
import com.qihoo360.accounts.util.log.LogConfig;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * The implementation of a get request.
 */
public class HttpGetRequest implements HttpRequest {
    private static final String TAG = "ACCOUNT.HttpGetRequest";

    protected URI uri;
    protected EntityConsumer consumer;
    /**
     * Header name to value; created lazily by addRequestHeader and copied onto each outgoing
     * request.
     */
    private Map requestHeaders;
    private Map responseHeaders;
    /**
     * Both timeouts are in milliseconds, so the default is 20 seconds each.
     */
    protected int connectTimeout = 20000;
    protected int socketTimeout = 20000;
    private String charset = "UTF-8";
    /**
     * Names of the response headers to keep; when null, only the errno header is recorded.
     */
    private List headerNames = null;
    private Map cookies;
    /**
     * When true, execute makes one more attempt over http after most failures.
     */
    protected boolean retryWithHttp = false;

    public HttpGetRequest() {
    }

    public HttpGetRequest(List headerNames) {
        this.headerNames = headerNames;
    }

    @Override
    public final void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    private void setCharset(String name) {
        charset = name;
    }

    private void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    private void sendRequest() throws RequestException {
        DefaultHttpClient client = null;
        try {
            client = new DefaultHttpClient();
            // When AccountConstants.sCertPath is non-null and sLastErrorCode is nonzero, they are
            // used as the proxy host and port for this client.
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
            if (LogConfig.debugEnabled) {
                Log.d(TAG, "Uri:" + uri.toString());
            }
            final HttpRequestBase request = new HttpGet(uri);
            applyRequestHeaders(request);

            try {
                HttpResponse response = client.execute(request);
                // Headers are recorded before the status check, so they are available even when a
                // non-200 response makes this method throw.
                collectResponseHeaders(response);

                int status = response.getStatusLine().getStatusCode();
                if (status != HttpStatus.SC_OK) {
                    if (LogConfig.errorEnabled) {
                        Log.e(TAG, "Invalid server response: " + status);
                    }
                    // The HTTP status itself becomes the error code, e.g. 404.
                    throw new RequestException(status, HttpRequest.MESSAGE_SERVER_RESPONSE);
                }

                // Cookies are copied only after a 200 response.
                collectCookies(client);

                // Any IOException from the consumer maps to 20102. This includes a read timeout
                // while the body streams, which this inner catch sees before the 20104 catch
                // below.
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
                // Rethrown unchanged so that the status and 20102 codes are not rewrapped as 20107
                // by the generic catch.
                throw e;
            } catch (Exception e) {
                throw new RequestException(20107,
                        HttpRequest.MESSAGE_UNKNOWN, e);
            }
        } finally {
            if (client != null) {
                // Each attempt has its own client, so this releases only that attempt's
                // connections; no connection or cookie store carries over to a retry.
                client.getConnectionManager().shutdown();
            }
        }
    }

    public final void setConsumer(EntityConsumer consumer) {
        this.consumer = consumer;
    }

    private void clearRequestHeaders() {
        if (requestHeaders != null) {
            requestHeaders.clear();
        }
    }

    @Override
    public void execute() throws RequestException {
        try {
            sendRequest();
        } catch (RequestException e) {
            int errorCode = e.getErrorCode();
            // Connect and socket timeouts (20103, 20104) are never retried. Any other code,
            // including a non-200 status, triggers a single attempt over http, and an exception
            // from that attempt propagates.
            if (retryWithHttp && errorCode != 20103
                    && errorCode != 20104) {
                switchToHttp();
                sendRequest();
            } else {
                throw e;
            }
        }
    }

    public final void addRequestHeader(String name, String value) {
        // A null value is ignored; a repeated name replaces the earlier value.
        if (value != null) {
            if (requestHeaders == null) {
                requestHeaders = new HashMap();
            }
            requestHeaders.put(name, value);
        }
    }

    public final void setUri(URI uri) {
        this.uri = uri;
    }

    protected final void collectResponseHeaders(HttpResponse response) {
        // The map is created once and reused, so a retried attempt adds to or overwrites the
        // headers from the first attempt.
        if (responseHeaders == null) {
            responseHeaders = new HashMap();
        }
        if (headerNames != null) {
            Iterator iterator = headerNames.iterator();
            for (; iterator.hasNext(); ) {
                String headerName = (String) iterator.next();
                Header header = response.getFirstHeader(headerName);
                if (header != null) {
                    responseHeaders.put(header.getName(), header.getValue());
                }
            }
        } else {
            Header header = response.getFirstHeader("errno");
            if (header != null) {
                responseHeaders.put(header.getName(), header.getValue());
            }
        }
    }

    protected final void collectCookies(HttpClient client) {
        // sendRequest passes its DefaultHttpClient here, and the cast relies on that.
        CookieStore cookieStore = ((DefaultHttpClient) client).getCookieStore();
        if (cookieStore != null) {
            List newCookies = cookieStore.getCookies();
            if (newCookies != null) {
                if (cookies == null) {
                    cookies = new HashMap();
                }
                Iterator iterator = newCookies.iterator();
                for (; iterator.hasNext(); ) {
                    Cookie cookie = (Cookie) iterator.next();
                    // Keyed by name only, so a later cookie with the same name overwrites an
                    // earlier one, even if it has a different domain or path.
                    cookies.put(cookie.getName(), cookie.getValue());
                }
            }
        }
    }

    protected final void applyRequestHeaders(HttpRequestBase request) {
        if (requestHeaders != null) {
            Iterator iterator = requestHeaders.entrySet().iterator();
            for (; iterator.hasNext(); ) {
                Entry entry = (Entry) iterator.next();
                // HashMap iteration order is unspecified, so headers are added in no fixed order.
                request.addHeader((String) entry.getKey(),
                        (String) entry.getValue());
            }
        }
    }

    protected final void switchToHttp() {
        try {
            // Only the host and path are kept: the scheme becomes http, the port is dropped, and
            // the query and fragment are discarded. For example, an https URI on port 8443 with a
            // query becomes an http URI on the default port. On URISyntaxException the retry
            // reuses the unchanged uri.
            uri = URIUtils.createURI("http", uri.getHost(), -1, uri.getPath(), null, null);
        } catch (URISyntaxException e) {
            // keep the current uri
        }
    }

    @Override
    public final String getCharset() {
        // StringHttpRequest decodes response bytes with this charset, which is UTF-8 by default.
        return charset;
    }

    public final Map getCookies() {
        // Returns the field itself, which stays null until a 200 response with a cookie store is
        // handled.
        return cookies;
    }

    public final Map getResponseHeaders() {
        // Returns the field itself, which stays null until a response arrives.
        return responseHeaders;
    }

}
