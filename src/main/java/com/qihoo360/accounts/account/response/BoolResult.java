/*
 * Reads the "consume" count and a boolean "data" flag after the base class parse; missing keys
 * give 0 and false.
 */
package com.qihoo360.accounts.account.response;

import org.json.JSONObject;

public final class BoolResult extends SendActiveEmailResponse {
    public int consume;
    public boolean data;

    @Override
    public final void parseJson(final JSONObject resultObj) {
        super.parseJson(resultObj);
        if (resultObj != null) {
            consume = resultObj.optInt("consume");
            data = resultObj.optBoolean("data");
        }
    }
}
