/*
 * Phone number split into zone and number, read from keys of the same names; a null object leaves
 * both null.
 */
package com.qihoo360.accounts.account.response;

import org.json.JSONObject;

public final class PhoneNumber extends Jsonable {
    public String zone;
    public String number;

    @Override
    public final void parseJson(final JSONObject jObj) {
        if (jObj != null) {
            zone = jObj.optString("zone");
            number = jObj.optString("number");
        }
    }
}
