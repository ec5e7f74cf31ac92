/*
 * Constants shared by the account code: result strings, a cookie header name, numeric error codes,
 * user-facing messages, and the short keys Q and T that carry qid and token. It also has four
 * mutable static fields, which every user of the class reads and writes as one global copy.
 */
package com.qihoo360.accounts.config;

public final class AccountConstants {

    public static String sPublicKey;

    public static String sCertPath;

    public static String sHostName;

    public static int sLastErrorCode;

    public static final String ENCODING_UTF8 = "UTF-8";

    public static final String RESULT_SUCCESS = "0";
    public static final String RESULT_FAILURE = "1";

    public static final String HEADER_COOKIE = "Cookie";

    public static final int CODE_REQUEST_FAILED = 20000;
    public static final int CODE_CERT_TIME_ERROR = 20005;
    public static final int CODE_SERVER_ERROR = 5010;
    public static final int CODE_CERT_ERROR = 5011;

    public static final String MSG_NETWORK_ERROR = "网络异常，连接服务器时出错";
    public static final String MSG_CERT_ERROR = "证书错误(手机当前时间错误，请调整手机时间)";
    public static final String MSG_INVALID_PARAM = "无效的参数";
    public static final String MSG_REQUEST_ERROR = "请求异常";

    public static final String KEY_QID = "Q";
    public static final String KEY_TOKEN = "T";
}
