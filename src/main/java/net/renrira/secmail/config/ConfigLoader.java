package net.renrira.secmail.config;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App配置载入类
 */
public final class ConfigLoader {
    private static AppConfig config;

    private ConfigLoader() {
    }

    /**
     * 载入配置
     */
    public static AppConfig load(Context context) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream is = assetManager.open("AppConfig.json");
            config = new AppConfig();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int data;
            while ((data = is.read()) != -1) {
                baos.write(data);
            }
            String json = baos.toString();
            JSONObject obj = new JSONObject(json);
            config.secmailAddress = obj.getString("secmail_address");
            config.os = obj.getString("os");
            config.cryptoMode = obj.getString("crypto_mode");
            config.channel = obj.getString("channel");
            baos.close();
            is.close();
            return config;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static AppConfig parse(InputStream is) throws IOException,
            JSONException {
        config = new AppConfig();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int data;
        while ((data = is.read()) != -1) {
            baos.write(data);
        }
        String json = baos.toString();
        JSONObject obj = new JSONObject(json);
        config.secmailAddress = obj.getString("secmail_address");
        config.os = obj.getString("os");
        baos.close();
        is.close();
        return config;
    }
}
