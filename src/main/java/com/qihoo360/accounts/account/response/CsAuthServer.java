/*
 * Maps one server entry between Java fields and a JSON object using the short keys id, sig, pkg
 * and ver. parseJson reads those keys, with missing ones becoming 0 or an empty string. toJson
 * writes the same keys back, and toJsonArray serialises a list of entries into a JSON array
 * string.
 */
package com.qihoo360.accounts.account.response;

import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CsAuthServer extends Jsonable {

    private static final String TAG2 = "ACCOUNT.CsAuthServer";

    public CsAuthServer() {

    }

    private CsAuthServer(final String signature, final String packageName, final String version) {
        this.signature = signature;
        this.packageName = packageName;
        this.version = version;
    }

    public int id;
    public String signature;
    public String packageName;
    public String version;

    private JSONObject toJson() {
        final JSONObject result = new JSONObject();
        // If a put throws a JSONException, the partly filled object is still returned rather than
        // null.
        try {
            result.put("id", id);
            result.put("sig", signature);
            result.put("pkg", packageName);
            result.put("ver", version);
        } catch (final JSONException e) {
            if (LogConfig.DEBUG) {
                Log.e(TAG2, e.getMessage(), e);
            }
        }
        return result;
    }

    @Override
    public final void parseJson(final JSONObject jObj) {
        if (jObj != null) {
            id = jObj.optInt("id");
            signature = jObj.optString("sig");
            packageName = jObj.optString("pkg");
            version = jObj.optString("ver");
        }
    }

    private static String toJsonArray(final List appList) {
        final JSONArray array = new JSONArray();
        // Every element is cast to CsAuthServer, so any other element type throws
        // ClassCastException. A null list throws before the loop starts.
        for (final Object aAppList : appList) {
            final CsAuthServer s = (CsAuthServer) aAppList;
            final JSONObject obj = s.toJson();
            array.put(obj);
        }
        return array.toString();
    }
}
