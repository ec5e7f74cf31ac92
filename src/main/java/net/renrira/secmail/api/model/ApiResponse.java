package net.renrira.secmail.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of the security API: {"code":200,"msg":"..","hasError":false,"bound":true,
 * "items":[{"deviceInfo":"..","phoneNumber":".."}]}. Only code is always present.
 */
public class ApiResponse {
    public int code;
    public String message;
    public boolean hasError;
    public boolean bound;
    public List<AccountItem> items;

    public static ApiResponse fromJson(JSONObject json) {
        ApiResponse response = new ApiResponse();
        response.code = json.optInt("code");
        response.message = json.optString("msg", null);
        response.hasError = json.optBoolean("hasError");
        response.bound = json.optBoolean("bound");
        JSONArray array = json.optJSONArray("items");
        if (array != null) {
            response.items = new ArrayList<AccountItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                AccountItem accountItem = new AccountItem();
                accountItem.deviceInfo = item.optString("deviceInfo");
                accountItem.phoneNumber = item.optString("phoneNumber");
                response.items.add(accountItem);
            }
        }
        return response;
    }
}
