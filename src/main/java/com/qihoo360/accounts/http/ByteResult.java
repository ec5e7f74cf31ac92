/*
 * ByteArrayTask's outcome; status stays STATUS_OK unless a failure overwrites it.
 */
package com.qihoo360.accounts.http;

public final class ByteResult {
    public int status = ByteArrayTask.STATUS_OK;
    public byte[] data;
}
