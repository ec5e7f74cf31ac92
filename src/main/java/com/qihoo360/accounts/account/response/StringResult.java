/*
 * Reads "consume" and then the "data" value as a string after the base parse; a missing data key
 * gives an empty string, not null.
 */
package com.qihoo360.accounts.account.response;

import org.json.JSONObject;

public final class StringResult extends SendActiveEmailResponse {

    int consume;
    public String data;

    @Override
    public final void parseJson(final JSONObject resultObj) {
        super.parseJson(resultObj);
        if (resultObj != null) {
            consume = resultObj.optInt("consume");
            data = resultObj.optString("data");
        }
    }
}
