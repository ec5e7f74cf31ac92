/*
 * Integer error codes in two bands: 10000 to 10002 for general failures such as network and
 * unknown errors, and 20001 upward for account and request outcomes. Every constant has its own
 * value, so each code maps back to exactly one name. The class holds only constants.
 */
package com.qihoo360.accounts.store;

public final class ErrorCodes {
    public static final int ERROR_NETWORK = 10000;
    public static final int ERROR_SERVER_BUSY = 10001;
    public static final int ERROR_UNKNOWN = 10002;

	public static final int ERROR_LOGIN_FAILED = 20001;
    public static final int ERROR_ACCOUNT_NOT_FOUND = 20002;
	public static final int ERROR_PASSWORD_WRONG = 20003;
    public static final int ERROR_CAPTCHA_REQUIRED = 20004;
    public static final int ERROR_ACCOUNT_LOCKED = 20005;
	public static final int ERROR_TOKEN_INVALID = 20006;
	public static final int ERROR_TOKEN_EXPIRED = 20007;
    public static final int ERROR_PARAM_INVALID = 20008;
    public static final int ERROR_SIGN_INVALID = 20009;
    public static final int ERROR_TIMEOUT = 20010;
    public static final int ERROR_CANCELED = 20011;
    public static final int ERROR_NOT_REGISTERED = 20012;
    public static final int ERROR_ALREADY_REGISTERED = 20013;
    public static final int ERROR_BIND_FAILED = 20014;
    public static final int ERROR_UNBIND_FAILED = 20015;

    public static final int ERROR_PERMISSION_DENIED = 20016;
    public static final int ERROR_QUOTA_EXCEEDED = 20017;
	public static final int ERROR_VERSION_TOO_OLD = 20018;
    /**
     * ERROR_SERVICE_BUSY (20019) and ERROR_SERVER_BUSY (10001) are separate codes, so a check for
     * one does not match the other.
     */
    public static final int ERROR_SERVICE_BUSY = 20019;
    public static final int ERROR_RETRY_LATER = 20020;
    public static final int ERROR_ACCOUNT_DISABLED = 20021;
    public static final int ERROR_EMAIL_INVALID = 20022;
    /**
     * ERROR_MOBILE_INVALID jumps to 20100, leaving 20023 to 20099 unassigned in this class.
     */
    public static final int ERROR_MOBILE_INVALID = 20100;
    
    /**
     * ERROR_EXT_1 to ERROR_EXT_9 take 20101 to 20109, and ERROR_EXT_10 to ERROR_EXT_14 take the
     * six-digit values 201010 to 201014.
     */
    public static final int ERROR_EXT_1 = 20101;
    public static final int ERROR_EXT_2 = 20102;
    public static final int ERROR_EXT_3 = 20103;
    public static final int ERROR_EXT_4 = 20104;
    public static final int ERROR_EXT_5 = 20105;
    public static final int ERROR_EXT_6 = 20106;
    public static final int ERROR_EXT_7 = 20107;
    public static final int ERROR_EXT_8 = 20108;
    public static final int ERROR_EXT_9 = 20109;
    public static final int ERROR_EXT_10 = 201010;
    public static final int ERROR_EXT_11 = 201011;
    public static final int ERROR_EXT_12 = 201012;
    public static final int ERROR_EXT_13 = 201013;
    public static final int ERROR_EXT_14 = 201014;
}
