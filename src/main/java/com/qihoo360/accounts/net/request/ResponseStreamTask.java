/*
 * Uploads a file stream as a multipart POST on an AsyncTask background thread and reports the
 * outcome on completion. The constructor configures a MultipartRequest with URI, cookie,
 * parameters, stream and file name. doInBackground calls upload and packs either the response text
 * or the RequestException error code into a TaskResult. onPostExecute then calls onSuccess when
 * the code equals STATE_SUCCESS, and onFailure with the code otherwise.
 */
package com.qihoo360.accounts.net.request;

import android.os.AsyncTask;
import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;
import com.qihoo360.accounts.http.MultipartRequest;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.http.RequestException;

import java.io.DataInputStream;
import java.net.URI;
import java.util.Map;

/**
 * 文件上传任务封装。
 * 继承并实现{@link #onSuccess(String)}和{@link #onFailure(int)}方法。
 */
public abstract class ResponseStreamTask extends AsyncTask {

    private static final String TAG = "ACCOUNT.AsyncUploadFileRequestWrapper";

    /** @see #onFailure(int) */
    public static final int STATE_FAILURE = 0;
    /**
     * Also the default code of TaskResult, so a result left untouched by an exception counts as
     * success.
     */
    public static final int STATE_SUCCESS = 1;

    private final MultipartRequest params;
    private final ParamsUriRequest requestParams;

    /**
     * @param fileName
     *            上传的文件名。
     */
    public ResponseStreamTask(DataInputStream is, String fileName,
            ParamsUriRequest requesInfo) {

        this.params = new MultipartRequest();
        this.requestParams = requesInfo;

        // Configuration happens here, before execute, so the background thread only calls upload.
        applyRequestParams(is, fileName);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doUpload();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because doInBackground returns a TaskResult.
        handleResult((TaskResult) result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    public final Map getParams() {
        return params.getParams();
    }

    /** 顺利得到服务器返回的数据。 */
    protected abstract void onSuccess(String data);

    /** 任务因为某些原因失败。 */
    public abstract void onFailure(int errorCode);

    private void applyRequestParams(DataInputStream is, String fileName) {
        URI uri = requestParams.getUri();

        if (LogConfig.logDebug) {
            Log.d(TAG, "POST URI=" + uri);
        }

        params.setUri(uri);
        params.setCookie(requestParams.getEncoding());
        params.setPostParams(requestParams.getParams());
        // Nothing in this class closes the stream.
        params.setInputStream(is);
        params.setFileName(fileName);
    }

    private void onProgress(Integer... values) {
        super.onProgressUpdate(values);
    }

    private TaskResult doUpload() {
        final TaskResult result = new TaskResult();

        try {
            String ret = params.upload();
            result.data = ret;
        } catch (RequestException e) {
            // On failure data stays null and only the error code is recorded.
            result.code = e.getErrorCode();
        }

        return result;
    }

    private void handleResult(TaskResult result) {
        // Calls the base onPostExecute first, then dispatches to the subclass callback.
        super.onPostExecute(result);

        // For example, if upload returns "ok", the code stays 1 and onSuccess("ok") runs. If
        // RequestException carries code 5, onFailure(5) runs.
        if (result.code == STATE_SUCCESS) {
            onSuccess(result.data);
        } else {
            onFailure(result.code);
        }
    }

}
