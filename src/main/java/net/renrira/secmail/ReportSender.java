package net.renrira.secmail;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts a crash report of the handler (the exception's message as its name, and the report) to
 * CrashHandler.REPORT_URL.
 * A failed post is dropped: the report stays in crash.txt.
 */
final class ReportSender extends Thread {
    private final String name;
    private final String data;

    ReportSender(CrashHandler handler, String name, String data) {
        this.name = name;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("name", name == null ? "" : name));
            params.add(new BasicNameValuePair("data", data));
            HttpPost post = new HttpPost(CrashHandler.REPORT_URL);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            new DefaultHttpClient().execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
