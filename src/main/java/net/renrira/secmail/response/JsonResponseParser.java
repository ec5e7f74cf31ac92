package net.renrira.secmail.response;

import net.renrira.secmail.api.model.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResponseParser extends ResponseParser {

    private static ApiResponse parseJson(String json) {
        ApiResponse result = null;
        try {
            result = new ApiResponse();
            JSONObject obj = new JSONObject(json);
            result.code = obj.getInt(ResponseParser.CODE_KEY);
            result.message = obj.getString(ResponseParser.MSG_KEY);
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
