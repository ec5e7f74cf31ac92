/*
 * Account profile parsed from a JSON object, mapping server keys such as loginemail, head_pic and
 * secemail onto fields. The nested secmobile object goes into a new PhoneNumber, which is created
 * even when that key is absent and then keeps null fields. The whole source object is kept in json
 * for keys not mapped here. A null object leaves every field unset.
 */
package com.qihoo360.accounts.account.response;

import org.json.JSONObject;

public final class UserInfo extends Jsonable {

    public String qid;
    public String username;
    public String loginEmail;
    public String nickname;

    public String q;
    public String t;

    public JSONObject json;
    public int headFlag;
    public String headPic;

    public PhoneNumber securityMobile;
    public String securityEmail;
    public String emailStatus;
    public String sourceTag;
    public String extraInfo;

    @Override
    public final void parseJson(final JSONObject jObj) {
        if (jObj != null) {
            qid = jObj.optString("qid");
            username = jObj.optString("username");
            loginEmail = jObj.optString("loginemail");
            nickname = jObj.optString("nickname");
            q = jObj.optString("q");
            t = jObj.optString("t");
            headPic = jObj.optString("head_pic");
            headFlag = jObj.optInt("head_flag");
            securityMobile = new PhoneNumber();
            securityMobile.parseJson(jObj.optJSONObject("secmobile"));
            securityEmail = jObj.optString("secemail");
            emailStatus = jObj.optString("email_status");
            sourceTag = jObj.optString("source_tag");
            extraInfo = jObj.optString("extra_info");
            json = jObj;
        }
    }
}
