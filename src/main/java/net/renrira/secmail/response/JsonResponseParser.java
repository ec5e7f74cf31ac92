package net.renrira.secmail.response;

import net.renrira.secmail.api.model.ApiResponse;
import net.renrira.secmail.api.model.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResponseParser extends ResponseParser {

    private static ApiResult parseJson(String json) {
        ApiResult result = null;
        try {
            result = new ApiResult();
            JSONObject obj = new JSONObject(json);
            result.code = obj.getInt(ResponseParser.CODE_KEY);
            result.msg = obj.getString(ResponseParser.MSG_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public ApiResponse parse(String response) {
        return parseJson(response);
    }
}
