/*
 * Runs the task's HTTP request on AsyncTask's background thread and delivers the decoded text to
 * onSuccess, or a failure code to onError, on the UI thread. doRequest reads through a
 * StringRequestWrapper, and handleResult chooses the callback from the status.
 */
package com.qihoo360.accounts.http;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * AsyncTask to retrieve Strings.
 *
 */
public abstract class StringTask
//@formatter:off
            extends AsyncTask<Void, Integer, StringResult> {
//@formatter:on
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_OK = 1;

    public abstract HttpRequest createRequest();

    public abstract void onError(int errorCode);

    protected abstract void onSuccess(String data);

    private StringResult doRequest() {
        StringResult results = new StringResult();

        try {
            results.data = new StringRequestWrapper(this).readString();
        } catch (IOException e) {
            results.status = STATUS_ERROR;
        } catch (RequestException e) {
            // The code is an HTTP status or a 201xx value, e.g. 20103 for a connect timeout.
            results.status = e.getErrorCode();
        }

        return results;
    }

    private void handleResult(StringResult result) {
        super.onPostExecute(result);

        if (result.status == STATUS_OK) {
            onSuccess(result.data);
        } else {
            onError(result.status);
        }
    }

    private void dispatchProgress(Integer... currentProgress) {
        super.onProgressUpdate(currentProgress);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected StringResult doInBackground(Void... unused) {
        return doRequest();
    }

    @Override
    protected void onPostExecute(StringResult result) {
        handleResult(result);
    }
}
