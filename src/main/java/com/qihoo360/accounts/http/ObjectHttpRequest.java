/*
 * parseResponse first runs readString and discards its text, then returns whatever the
 * ResultProvider from createParser yields.
 */
package com.qihoo360.accounts.http;

import java.io.UnsupportedEncodingException;

public abstract class ObjectHttpRequest extends StringHttpRequest {
    private final Class responseType;

    private ObjectHttpRequest(Class responseType) {
        this.responseType = responseType;
    }

    protected abstract ResultProvider createParser();

    private Object parseResponse() throws RequestException,
            UnsupportedEncodingException {
        readString();
        ResultProvider provider = createParser();
        return provider.get();
    }
}
