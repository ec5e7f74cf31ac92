/*
 * Parses a registration check reply by running the base parse, then reading "consume", then
 * parsing the "data" object into a new RegisterResult. That RegisterResult is created even when
 * "data" is absent.
 */
package com.qihoo360.accounts.account.response;

import org.json.JSONObject;

public final class CheckRegResultResponse extends SendActiveEmailResponse {
    public int consume;
    public RegisterResult data;

    @Override
    public final void parseJson(final JSONObject jObj) {
        super.parseJson(jObj);
        if (jObj != null) {
            consume = jObj.optInt("consume");
            data = new RegisterResult();
            data.parseJson(jObj.optJSONObject("data"));
        }
    }
}
