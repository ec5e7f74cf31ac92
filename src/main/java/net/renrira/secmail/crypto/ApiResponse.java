/*
 * Turns a reply body from the certificate service into an action, a numeric status, a message and
 * a data payload, which CertStore reads directly through the package-private fields. A well-formed
 * JSON reply fills all four fields. Any other body is read as a bare integer code and mapped to a
 * fixed message, and unrecognised input collapses to CODE_UNKNOWN. The three-string constructor
 * builds a failure response locally, so callers test every outcome the same way: by comparing
 * status with CODE_SUCCESS.
 */
package net.renrira.secmail.crypto;

import org.json.JSONObject;

public final class ApiResponse {
    /**
     * This is the only status callers treat as success. Every other value, including each code
     * below, is handled as a failure that carries message.
     */
    static final int CODE_SUCCESS = 100;

    static final int CODE_ILLEGAL_OPERATION = -50;
    static final int CODE_CLIENT_TAG_ERROR = -100;
    static final int CODE_INTERNAL_ERROR = -1;
    static final int CODE_INVALID_EMAIL = 101;
    static final int CODE_VCODE_SEND_FAILED = 102;
    static final int CODE_REQUEST_FAILED = 150;
    static final int CODE_BAD_EMAIL_FORMAT = 201;
    static final int CODE_BAD_REQUEST = 202;
    static final int CODE_NO_VCODE_REQUESTED = 205;
    static final int CODE_VCODE_WRONG = 210;
    static final int CODE_REQUEST_FAILED_250 = 250;
    static final int CODE_BAD_EMAIL_301 = 301;
    static final int CODE_BAD_EMAIL_302 = 302;
    static final int CODE_EMAIL_ADDRESS_ERROR = 303;
    static final int CODE_REQUEST_FAILED_350 = 350;
    static final int CODE_UNKNOWN = 1000;

    String action;
    int status;
    String message;
    String data;

    /**
     * Reads the keys "action", "status", "msg" and "data", and each must be present. If a later
     * key is missing, the fields already read stay set, but the catch below still overwrites
     * status and message. For a JSON body the integer parse then fails, so status ends as
     * CODE_UNKNOWN.
     */
    ApiResponse(String jsonStr) {
        try {
            final JSONObject jo = new JSONObject(jsonStr);
            this.action = jo.getString("action");
            this.status = jo.getInt("status");
            this.message = jo.getString("msg");
            this.data = jo.getString("data");
        } catch (Exception e) {
            // A body that is not JSON is a bare numeric error code
            int code;
            try {
                // Example: body "210" gives CODE_VCODE_WRONG and body "-1" gives
                // CODE_INTERNAL_ERROR. Body "abc", or a null body, fails the parse and falls to
                // CODE_UNKNOWN. A bare "100" is not one of the cases below, so it also ends as
                // CODE_UNKNOWN rather than success.
                code = Integer.parseInt(jsonStr);
            } catch (NumberFormatException nfe) {
                code = CODE_UNKNOWN;
            }
            // Each case copies the matched code into status. On this path action and data stay
            // null, so data is meaningful only after status has been confirmed as CODE_SUCCESS.
            switch (code) {
                case CODE_ILLEGAL_OPERATION:
                    this.status = CODE_ILLEGAL_OPERATION;
                    this.message = "客户端非法操作";
                    break;
                case CODE_CLIENT_TAG_ERROR:
                    this.status = CODE_CLIENT_TAG_ERROR;
                    this.message = "客户端标识错误";
                    break;
                case CODE_INTERNAL_ERROR:
                    this.status = CODE_INTERNAL_ERROR;
                    this.message = "接口内部出错";
                    break;
                case CODE_INVALID_EMAIL:
                    this.status = CODE_INVALID_EMAIL;
                    this.message = "非法邮件地址";
                    break;
                case CODE_VCODE_SEND_FAILED:
                    this.status = CODE_VCODE_SEND_FAILED;
                    this.message = "验证码发送失败";
                    break;
                case CODE_REQUEST_FAILED:
                    this.status = CODE_REQUEST_FAILED;
                    this.message = "接口请求失败";
                    break;
                case CODE_BAD_EMAIL_FORMAT:
                    this.status = CODE_BAD_EMAIL_FORMAT;
                    this.message = "非法邮件地址";
                    break;
                case CODE_BAD_REQUEST:
                    this.status = CODE_BAD_REQUEST;
                    this.message = "非法请求";
                    break;
                case CODE_NO_VCODE_REQUESTED:
                    this.status = CODE_NO_VCODE_REQUESTED;
                    this.message = "没有请求过验证码";
                    break;
                case CODE_VCODE_WRONG:
                    this.status = CODE_VCODE_WRONG;
                    this.message = "验证码错误";
                    break;
                case CODE_REQUEST_FAILED_250:
                    this.status = CODE_REQUEST_FAILED_250;
                    this.message = "接口请求失败";
                    break;
                case CODE_BAD_EMAIL_301:
                    this.status = CODE_BAD_EMAIL_301;
                    this.message = "非法邮件地址";
                    break;
                case CODE_BAD_EMAIL_302:
                    this.status = CODE_BAD_EMAIL_302;
                    this.message = "非法邮件地址";
                    break;
                case CODE_EMAIL_ADDRESS_ERROR:
                    this.status = CODE_EMAIL_ADDRESS_ERROR;
                    this.message = "邮件地址错误";
                    break;
                case CODE_REQUEST_FAILED_350:
                    this.status = CODE_REQUEST_FAILED_350;
                    this.message = "接口请求失败";
                    break;
                // Any integer not listed above, for example 999, is reported as CODE_UNKNOWN
                // instead of its own value.
                default:
                    this.status = CODE_UNKNOWN;
                    this.message = "未知错误";
                    break;
            }
        }
    }

    /**
     * Used by CertStore for HTTP and transport failures. Status is fixed to CODE_UNKNOWN, so a
     * caller checking for CODE_SUCCESS always treats the result as an error and shows msg.
     */
    ApiResponse(String action, String msg, String data) {
        this.action = action;
        this.status = CODE_UNKNOWN;
        this.message = msg;
        this.data = data;
    }

    private String getAction() { return this.action; }

    private int getStatus() {
        return this.status;
    }

    private String getMessage() {
        return this.message;
    }

    private String getData() {
        return this.data;
    }
}
