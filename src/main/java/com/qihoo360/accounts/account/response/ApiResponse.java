/*
 * Generic response holder that runs the base class parse, then reads "consume" and one value from
 * the configured data field. The JSON type read from that field follows the ResponseType given at
 * construction; the no-argument constructor chooses a JSON object. Only the value matching that
 * type is filled, and the others keep their defaults. setDataField changes which key is read and
 * has to be called before parseJson to take effect. The extra maps are stored and returned as
 * given.
 */
package com.qihoo360.accounts.account.response;

import com.qihoo360.accounts.config.ResponseType;

import java.util.Map;

import org.json.JSONObject;

public final class ApiResponse extends SendActiveEmailResponse {
    int consume;
    private ResponseType responseType;

    public ApiResponse() {
        responseType = ResponseType.RESPONSE_JSONOBJECT;
    }

    public ApiResponse(final ResponseType type) {
        responseType = type;
    }

    private JSONObject jsonValue;
    private String stringValue;
    private boolean success;
    private int intValue;
    /**
     * Key that parseJson reads from; it starts as "data" and setDataField ignores null, so it
     * never becomes null.
     */
    private String dataField = "data";

    private ResponseType getResponseType() {
        return responseType;
    }

    private int getIntValue() {
        return intValue;
    }

    private boolean isSuccess() {
        return success;
    }

    private Map extra;

    @Override
    public final void parseJson(final JSONObject resultObj) {
        super.parseJson(resultObj);
        if (resultObj != null) {
            consume = resultObj.optInt("consume");
            // The opt readers never throw on a missing or mistyped key; they give null for an
            // object, false for a boolean, "" for a string and 0 for an int.
            switch (responseType) {
                case RESPONSE_JSONOBJECT:
                    jsonValue = resultObj.optJSONObject(dataField);
                    break;
                case RESPONSE_BOOL:
                    success = resultObj.optBoolean(dataField);
                    break;
                case RESPONSE_STRING:
                    stringValue = resultObj.optString(dataField);
                    break;
                case RESPONSE_INT:
                    intValue = resultObj.optInt(dataField);
                    break;
                default:
                    break;
            }
        }
    }

    public final String getStringValue() {
        return stringValue;
    }

    public final JSONObject getJsonValue() {
        return jsonValue;
    }

    public final void setDataField(final String s) {
        if (s != null) {
            dataField = s;
        }
    }

    private String dataKeyValue;
    private String dataKey;

    private Map extraMap;

    private Map getExtraMap() {
        return extraMap;
    }

    public final void setExtraMap(final Map extraMap) {
        this.extraMap = extraMap;
    }

    public final Map<String, String> getExtra() {
        return extra;
    }

    public final void setExtra(final Map extra) {
        this.extra = extra;
    }
}
