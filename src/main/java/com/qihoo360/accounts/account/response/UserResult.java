/*
 * Reads "consume" and then the "user" key, not "data", into a new UserInfo after the base parse;
 * the UserInfo exists even when that key is missing.
 */
package com.qihoo360.accounts.account.response;

import org.json.JSONObject;

public final class UserResult extends SendActiveEmailResponse {
    int consume;
    public UserInfo user;

    @Override
    public final void parseJson(final JSONObject resultObj) {
        super.parseJson(resultObj);
        if (resultObj != null) {
            consume = resultObj.optInt("consume");
            user = new UserInfo();
            user.parseJson(resultObj.optJSONObject("user"));
        }
    }
}
