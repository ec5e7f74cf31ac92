/*
 * Registration outcome read after the base class parse. Every field is read as a string, so
 * numeric or boolean JSON values arrive as text and missing keys become empty strings.
 */
package com.qihoo360.accounts.account.response;

import org.json.JSONObject;

public final class RegisterResult extends SendActiveEmailResponse {

    public String isRegSuccess;
    public String randCode;
    public String bizParams;
    public String mobile;

    public String qid;
    public String randPwd;
    public String q;
    public String t;

    @Override
    public final void parseJson(final JSONObject jObj) {
        super.parseJson(jObj);
        if (jObj != null) {
            // isRegSuccess stays text, so callers compare strings rather than test a boolean.
            isRegSuccess = jObj.optString("isregsucc");
            randCode = jObj.optString("randcode");
            bizParams = jObj.optString("bizparams");
            mobile = jObj.optString("mobile");

            qid = jObj.optString("qid");
            randPwd = jObj.optString("randpwd");
            q = jObj.optString("q");
            t = jObj.optString("t");
        }
    }
}
