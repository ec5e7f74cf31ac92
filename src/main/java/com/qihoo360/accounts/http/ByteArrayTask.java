/*
 * Runs the task's HTTP request on AsyncTask's background thread and hands the body bytes to
 * onSuccess, or a failure code to onError, on the UI thread. doInBackground calls doRequest, which
 * executes through a ByteArrayRequestWrapper. onPostExecute passes the ByteResult to handleResult,
 * which picks the callback from its status.
 */
package com.qihoo360.accounts.http;

import android.os.AsyncTask;

/**
 * Runs a request in the background and delivers the response as a byte[].
 * Request failures are reported as an error code.
 */
public abstract class ByteArrayTask extends
//@formatter:off
       AsyncTask<Void, Integer, ByteResult> {
//@formatter:on
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_OK = 1;

    public abstract HttpRequest createRequest();

    public abstract void onError(int errorCode);

    protected abstract void onSuccess(byte[] data);

    private ByteResult doRequest() {
        ByteResult result = new ByteResult();

        try {
            result.data = new ByteArrayRequestWrapper(this).execute();
            return result;
        } catch (RequestException e) {
            // The RequestException's code is passed on unchanged, e.g. 404 for a non-200 response
            // or 20104 for a socket timeout.
            result.status = e.getErrorCode();
        } catch (Exception e) {
            result.status = STATUS_ERROR;
        }

        return result;
    }

    private void handleResult(ByteResult result) {
        super.onPostExecute(result);

        if (result.status == STATUS_OK) {
            // data can be null here when the body was too large to buffer.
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
    protected ByteResult doInBackground(Void... unused) {
        return doRequest();
    }

    @Override
    protected void onPostExecute(ByteResult result) {
        handleResult(result);
    }
}
