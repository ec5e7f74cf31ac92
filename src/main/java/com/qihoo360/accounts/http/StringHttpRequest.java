/*
 * Executes the request through BaseHttpRequest and decodes the body bytes as text.
 */
package com.qihoo360.accounts.http;

import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;

import java.io.UnsupportedEncodingException;

/**
 * Converts an response into a string.
 */
public abstract class StringHttpRequest extends BaseHttpRequest {

    private static final String TAG = "ACCOUNT.StringHttpRequest";

    public final String readString() throws RequestException, UnsupportedEncodingException {
        byte[] responseData = super.execute();
        String s = "";
        // Null bytes, as after a body too large to buffer, yield an empty string.
        if (responseData != null) {
            try {
                // The charset comes from a second createRequest call, so that call must return a
                // request with the same charset as the executed one.
                s = new String(responseData, createRequest().getCharset());
            } catch (OutOfMemoryError e) {
                // response too large: return an empty string
            }
        }
        if (LogConfig.debugEnabled) {
            Log.d(TAG, s);
        }
        return s;
    }
}
