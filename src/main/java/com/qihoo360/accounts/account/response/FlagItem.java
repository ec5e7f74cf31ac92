/*
 * Holds one flag entry read from the id, flags, values and body keys; a null object leaves every
 * field at its default.
 */
package com.qihoo360.accounts.account.response;

import org.json.JSONObject;

public final class FlagItem extends Jsonable {

    public int id;
    public int flags;
    public int values;
    public String body;

    @Override
    public final void parseJson(final JSONObject jObj) {
        if (jObj != null) {
            id = jObj.optInt("id");
            flags = jObj.optInt("flags");
            values = jObj.optInt("values");
            body = jObj.optString("body");
        }
    }
}
