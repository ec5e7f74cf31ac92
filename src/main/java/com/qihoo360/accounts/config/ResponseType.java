package com.qihoo360.accounts.config;

/**
 * How ApiResponse reads the "data" value of a reply.
 */
public enum ResponseType {
    RESPONSE_JSONOBJECT, RESPONSE_BOOL, RESPONSE_STRING, RESPONSE_INT
}
