/*
 * Carries an upload outcome: a code that starts as STATE_SUCCESS, plus the response text.
 */
package com.qihoo360.accounts.net.request;

public final class TaskResult {
    public int code = ResponseStreamTask.STATE_SUCCESS;
    public String data;
}
