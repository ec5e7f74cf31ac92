/*
 * The contract shared by the GET and POST requests: execute performs the call and reports failures
 * as RequestException, setConsumer receives the response body, and getCharset tells readers how to
 * decode it. The message strings serve as RequestException messages.
 */
package com.qihoo360.accounts.http;

public interface HttpRequest {

    public static final int ERROR_CODE_MINUS_1 = -1;

    public static final int ERROR_CODE_MINUS_2 = -2;

    public static final int ERROR_CODE_MINUS_3 = -3;

    public static final int ERROR_CODE_MINUS_4 = -4;

    public static final int ERROR_CODE_MINUS_5 = -5;

    public static final String MESSAGE_SERVER_RESPONSE = "server response exception";

    public static final String MESSAGE_RECEIVE_RESPONSE = "receive response data exception";

    public static final String MESSAGE_CLIENT_PROTOCOL = "client protocol exception";

    public static final String MESSAGE_SEND_REQUEST = "sned request data exception";

    public static final String MESSAGE_UNKNOWN = "unknow exception";

    public abstract void execute() throws RequestException;

    public abstract void setSocketTimeout(int timeout);

    public abstract void setConsumer(EntityConsumer consumer);

    public abstract String getCharset();

}
