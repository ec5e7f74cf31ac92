package com.qihoo360.accounts;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A signed-in account: the name it signs in with, its qid, the Q/T tokens and the profile extras
 * (key_username, key_loginemail, key_secmobile, key_nickname, key_avatorurl, key_avatorflag).
 */
public final class QihooAccount {

    public final String username;
    public final String qid;
    public final String q;
    public final String t;
    public final Bundle extras;

    public QihooAccount(String account, String qid, String q, String t, Bundle extras) {
        this.username = account;
        this.qid = qid;
        this.q = q;
        this.t = t;
        this.extras = extras != null ? extras : new Bundle();
    }

    /**
     * Reads what toJson writes.
     */
    public QihooAccount(JSONObject json) {
        this(json.optString("account"), json.optString("qid"), json.optString("q"), json.optString("t"), new Bundle());
        JSONObject ext = json.optJSONObject("extras");
        if (ext != null) {
            Iterator<String> keys = ext.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extras.putString(key, ext.optString(key));
            }
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("account", username);
            json.put("qid", qid);
            json.put("q", q);
            json.put("t", t);
            JSONObject ext = new JSONObject();
            for (String key : extras.keySet()) {
                ext.put(key, extras.getString(key));
            }
            json.put("extras", ext);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
