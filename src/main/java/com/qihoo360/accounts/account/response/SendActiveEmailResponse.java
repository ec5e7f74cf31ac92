package com.qihoo360.accounts.account.response;

import org.json.JSONObject;

/**
 * The fields every reply of the account server has: errno, errmsg and its "data" object.
 */
public class SendActiveEmailResponse extends Jsonable {

    public int errno;
    public String errmsg;
    public JSONObject jsonData;

    @Override
    public void parseJson(final JSONObject resultObj) {
        if (resultObj != null) {
            // errno may come as a number or as a numeric string.
            final Object errnoObj = resultObj.opt("errno");
            if (errnoObj instanceof Number) {
                errno = ((Number) errnoObj).intValue();
            } else if (errnoObj instanceof String) {
                try {
                    errno = Integer.decode((String) errnoObj).intValue();
                } catch (final NumberFormatException e) {
                    // keeps the previous errno
                }
            }
            errmsg = resultObj.optString("errmsg");
            jsonData = resultObj.optJSONObject("data");
        }
    }

    public final boolean consume(final String body) {
        return parseJsonString(body);
    }
}
