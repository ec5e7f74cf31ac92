package net.renrira.secmail.request;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.renrira.secmail.Secmail;
import net.renrira.secmail.api.model.ApiResponse;
import net.renrira.secmail.config.AppConfig;
import net.renrira.secmail.config.ConfigLoader;
import net.renrira.secmail.helper.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * A request to the mail anti-theft (security) API: the method is the last path segment, the
 * parameters go as a form POST, and the JSON reply becomes an ApiResponse.
 */
public final class LoginParams {
    public static String serverUrl = "https://mail.example/security/";
    private static final int TIMEOUT = 20000;
    private static String os = "android";

    private final String method;
    private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    private LoginParams(String method) {
        this.method = method;
    }

    /**
     * Takes the client's common parameters from the app configuration.
     */
    public static void init() {
        AppConfig config = Secmail.appContext == null ? null : ConfigLoader.load(Secmail.appContext);
        if (config != null && !TextUtils.isEmpty(config.os)) {
            os = config.os;
        }
    }

    /**
     * The bound state of the 360 account and its bound devices, asked by this device's number.
     */
    public static LoginParams create(String user, String phone) {
        return new LoginParams("login").add("user", user).add("phone", phone);
    }

    /**
     * Unbinds this device's number from the 360 account.
     */
    public static LoginParams buildBoundPhonesRequest(String user, String phone) {
        return new LoginParams("unbind").add("user", user).add("phone", phone);
    }

    /**
     * Sends an SMS code to this device's number for switching the protection on.
     */
    public static LoginParams buildSmsCodeRequest(String user, String phone) {
        return new LoginParams("sendSmsCode").add("user", user).add("phone", phone);
    }

    /**
     * Binds this device's number to the 360 account with its password and the SMS code.
     */
    public static LoginParams buildOpenRequest(String user, String phone, String password, String code) {
        return new LoginParams("open").add("user", user).add("phone", phone).add("password", password)
                .add("code", code);
    }

    private LoginParams add(String name, String value) {
        params.add(new BasicNameValuePair(name, value == null ? "" : value));
        return this;
    }

    /**
     * Posts the request; null when the server cannot be reached or its reply is not JSON.
     */
    public ApiResponse execute() {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder("os=").append(URLEncoder.encode(os, "UTF-8"));
            for (NameValuePair pair : params) {
                body.append('&').append(pair.getName()).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(serverUrl + method).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            String reply = IOUtils.toString(in, "UTF-8");
            in.close();
            return ApiResponse.fromJson(new JSONObject(reply));
        } catch (Exception e) {
            Logger.e("secmail", "security api " + method + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
