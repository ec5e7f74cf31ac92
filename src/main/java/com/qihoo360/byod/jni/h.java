/*
 * Singleton that loads the native library and, on first creation with a non-null context, passes
 * native JniMain a device id and the app's files-directory path. The id is ANDROID_ID followed
 * directly by Build.SERIAL. If the first runOnce call gets a null context, the instance is cached
 * without starting, and later calls return it without starting either.
 */
package com.qihoo360.byod.jni;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class h {
    private static final String TAG = "H";

    private Context mContext;
    private String mDeviceId;
    private String mFilesDir;

    static {
        System.loadLibrary("byod");
    }

    private static h mInstance = null;

    public static synchronized h runOnce(Context context) {
        if (mInstance == null) {
            mInstance = new h(context);
        }
        return mInstance;
    }

    private h(Context context) {
        mContext = (context == null) ? null : context;
        if (mContext != null)
            start();
    }

    private void start() {
        mDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID)
                + Build.SERIAL;
        mFilesDir = mContext.getFilesDir().toString();
        JniMain(mDeviceId, mFilesDir);
    }

    public static native int JniMain(String device_id, String files_dir);
}
