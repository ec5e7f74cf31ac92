/*
 * Reply to a user refresh that reads "consume" after the base parse and parses the "data" object
 * into a new UserInfo. The UserInfo is created even when "data" is missing.
 */
package com.qihoo360.accounts.account.response;

import org.json.JSONObject;

public final class RefreshUserResponse extends SendActiveEmailResponse {
    int consume;
    public UserInfo data;

    @Override
    public final void parseJson(final JSONObject resultObj) {
        super.parseJson(resultObj);
        if (resultObj != null) {
            consume = resultObj.optInt("consume");
            data = new UserInfo();
            data.parseJson(resultObj.optJSONObject("data"));
        }
    }
}
