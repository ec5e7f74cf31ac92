package com.qihoo360.accounts.http;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * A multipart/form-data POST of one file with the request's form parameters and cookie. getParams
 * gives back the reply's headers and cookies.
 */
public final class MultipartRequest {
    private URI uri;
    private String cookie;
    private List postParams;
    private DataInputStream inputStream;
    private String fileName;
    private final Map params = new HashMap();

    public final void setUri(URI uri) {
        this.uri = uri;
    }

    public final void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public final void setPostParams(List postParams) {
        this.postParams = postParams;
    }

    public final void setInputStream(DataInputStream inputStream) {
        this.inputStream = inputStream;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final Map getParams() {
        return params;
    }

    public final String upload() throws RequestException {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
            HttpPost request = new HttpPost(uri);
            if (cookie != null) {
                request.addHeader("Cookie", cookie);
            }
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            if (postParams != null) {
                Iterator iterator = postParams.iterator();
                while (iterator.hasNext()) {
                    NameValuePair pair = (NameValuePair) iterator.next();
                    builder.addTextBody(pair.getName(), pair.getValue());
                }
            }
            builder.addBinaryBody("file", inputStream, ContentType.DEFAULT_BINARY, fileName);
            request.setEntity(builder.build());

            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                throw new RequestException(status, HttpRequest.MESSAGE_SERVER_RESPONSE);
            }
            for (Header header : response.getAllHeaders()) {
                params.put(header.getName(), header.getValue());
            }
            for (Object c : client.getCookieStore().getCookies()) {
                params.put(((Cookie) c).getName(), ((Cookie) c).getValue());
            }
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            throw new RequestException(20102, HttpRequest.MESSAGE_RECEIVE_RESPONSE, e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
