/*
 * StringTask's outcome; status stays STATUS_OK unless a failure overwrites it.
 */
package com.qihoo360.accounts.http;

public final class StringResult {
    public int status = StringTask.STATUS_OK;
    public String data;
}
