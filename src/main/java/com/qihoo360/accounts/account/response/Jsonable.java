/*
 * Base for types filled from JSON, where each subclass implements parseJson. parseJsonString first
 * turns raw text into an object. When the text is not valid JSON it returns false and never calls
 * parseJson.
 */
package com.qihoo360.accounts.account.response;

import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Jsonable {

    private static final String TAG = "ACCOUNT.Jsonable";

    public abstract void parseJson(final JSONObject jObj);

    public final boolean parseJsonString(final String body) {
        JSONObject j = null;
        try {
            j = new JSONObject(body);
        } catch (final JSONException e) {
            if (LogConfig.DEBUG) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        if (j == null) {
            return false;
        }
        parseJson(j);
        return true;
    }

}
