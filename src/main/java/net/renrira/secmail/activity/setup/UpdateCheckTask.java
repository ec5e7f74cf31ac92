/*
 * Fetches update information for the about screen in the background and hands the outcome to the
 * activity. The background step picks a primary or a backup URL by channel and appends a timestamp
 * query. It reads the whole response as UTF-8, Base64-decodes and DES-decrypts it, and wraps the
 * text in a RequestFileInfo. onPostExecute passes that result, which may be null, to
 * onUpdateInfoLoaded. onCancelled tells the activity the check was cancelled.
 */
package net.renrira.secmail.activity.setup;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import net.renrira.secmail.Secmail;
import net.renrira.secmail.update.RequestFileInfo;

/**
 * Built through the package-visible constructor taking a byte, which delegates to the private one.
 */
final class UpdateCheckTask extends AsyncTask {
    final AppAboutActivity activity;

    private UpdateCheckTask(AppAboutActivity activity) {
        super();
        this.activity = activity;
    }

    private RequestFileInfo loadUpdateInfo() {
        String url;
        // Only the one checked channel value uses the primary URL, and every other channel uses
        // the backup.
        if (Secmail.getChannel().equals("ibc")) {
            url = net.renrira.secmail.update.UpdateCheckTask.primaryUpdateUrl;
        } else {
            url = net.renrira.secmail.update.UpdateCheckTask.backupUpdateUrl;
        }

        // get url
        url = url + "?t=" + System.currentTimeMillis();

        // get content
        String body = null;
        byte[] data = null;
        InputStream inStream = null;
        Exception exception = null;
        try {
            inStream = net.renrira.secmail.update.UpdateCheckTask.openStream(url);
            data = net.renrira.secmail.update.UpdateCheckTask.readAll(inStream);
            // An empty response leaves body null. Base64.decode on that null then throws inside
            // the later try, which turns into the tampering message.
            if(data.length > 0) {
                body = new String(data, "utf-8");
            }
        } catch (Exception e) {
            exception = e;
            e.printStackTrace();
        } finally {
            // The stream is closed even after a read failure, and any error while closing is only
            // printed.
            if(inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // decrypt
        RequestFileInfo result = null;
        if (exception != null) {
            // A FileNotFoundException is read as "no update", with a message saying this is
            // already the latest version. Any other failure says the check failed and to try again
            // later.
            if (exception instanceof FileNotFoundException) {
                result = new RequestFileInfo(false, "当前已经是最新版本");
            } else {
                result = new RequestFileInfo(false, "检查更新失败，请稍后重试");
            }
        } else {
            try {
                byte[] decrypted = net.renrira.secmail.update.UpdateCheckTask.desDecrypt(net.renrira.secmail.update.UpdateCheckTask.DES_KEY.getBytes(), Base64.decode(body, Base64.DEFAULT));
                // A null decryption returns null at once, so the activity gets null rather than a
                // message.
                if (decrypted == null) {
                    return null;
                }
                String content = null;
                try {
                    content = new String(decrypted, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    content = "";
                }
                // Empty decrypted text also yields null. Only non-empty text becomes a successful
                // result carrying the content.
                if (content.equals("")) {
                    result = null;
                } else {
                    result = new RequestFileInfo(true, content);
                }
            } catch (Exception e) {
                result = new RequestFileInfo(false, "检查更新失败，更新数据可能遭到了篡改");
            }
        }

        return result;
    }

    /**
     * Same delivery as onPostExecute, but taking an already typed result.
     */
    private void deliverResult(RequestFileInfo info) {
        super.onPostExecute(info);
        this.activity.onUpdateInfoLoaded(info);
    }

    UpdateCheckTask(AppAboutActivity activity, byte unused) {
        this(activity);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return this.loadUpdateInfo();
    }

    /**
     * AsyncTask calls onCancelled on the main thread instead of onPostExecute once the task is
     * cancelled, so the activity is told about the cancellation rather than given a result.
     */
    @Override
    protected final void onCancelled() {
        super.onCancelled();
        this.activity.onUpdateCheckCancelled();
    }

    @Override
    protected final void onPostExecute(Object result) {
        RequestFileInfo info = (RequestFileInfo)result;
        super.onPostExecute(info);
        this.activity.onUpdateInfoLoaded(info);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
