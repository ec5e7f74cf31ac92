package net.renrira.secmail.response;

import net.renrira.secmail.api.model.ApiResponse;

public abstract class ResponseParser {
    public static final String CODE_KEY = "code";
    public static final String MSG_KEY = "msg";

    public abstract ApiResponse parse(String response);

}
