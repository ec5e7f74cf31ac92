/*
 * Starts a native watcher on a background AsyncTask unless the ps output already names
 * byod_watcher. watch stores the context and runs the task, which derives a key from the natively
 * stored server key: it Base64-decodes it, takes the MD5 digest, Base64-encodes that and
 * URL-encodes it. The task then builds a feedback URL from a stored or default host, picks a
 * browser component string by device model, and passes both to native init. On API 17 and above it
 * also passes the current user's serial number. The native library loads when the class
 * initializes, before any task can call init.
 */
package com.qihoo360.byod.i;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.qihoo360.byod.k.gs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UninstallWatcher {
    private static final String TAG = "UninstallWatcher";
    private static final boolean LOG_DEBUG = false;
    private static final String BINARY_EXECUTABLE_FILE = "inotify_watch";
    private static final String LAUNCHER_PREF_FILE = "launcher_preferences";

    private static final String DEFAULT_HOST_NAME = "https://feedback.example/";
    private static final String DEFAULT_HOST_SUFFIX = "enterprise/devices/uninstall_feedback?sk=";

    /**
     * Set by doWatch before the task starts; the task reads it through its watcher field.
     */
    Context mContext;

    static {
        System.loadLibrary("inotify_proc");
    }

    public static void watch(Context context) {
        UninstallWatcher watcher = new UninstallWatcher();
        watcher.doWatch(context);
    }

    private void doWatch(Context context) {
        mContext = context;
        WatchTask mWatchTask = new WatchTask(this);
        // The argument is ignored by doInBackground.
        mWatchTask.execute(0);
    }

    class WatchTask extends AsyncTask<Integer, Integer, Integer> {
        final UninstallWatcher watcher;

        WatchTask(UninstallWatcher watcher) {
            this.watcher = watcher;
        }

        // Starts the native watcher unless a watcher process is already running.
        @Override
        protected Integer doInBackground(Integer... params) {
            // This is a substring search over the whole ps output, so any process name containing
            // this text counts as running.
            if (!findProcessByName("byod_watcher")) {
                String serverKey = null;
                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    // If hashing or URL encoding throws, serverKey stays null and string
                    // concatenation puts the text null at the end of the URL.
                    digest.update(Base64.decode(gs.getServerKey(), Base64.DEFAULT));
                    byte[] data = digest.digest();
                    // With DEFAULT flags the encoded digest ends in a newline, which URL encoding
                    // then turns into %0A.
                    serverKey = new String(Base64.encode(data, Base64.DEFAULT));
                    serverKey = URLEncoder.encode(serverKey, "UTF-8");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // MODE_MULTI_PROCESS makes the stored value get re-read, so a value written from
                // another process is seen.
                SharedPreferences pref = watcher.mContext.getSharedPreferences(LAUNCHER_PREF_FILE,
                        Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                String url = pref.getString("URL_KEY", null);
                String hostFeedback = null;

                // A stored value replaces only the host part; the suffix and key are always
                // appended, so the stored host must end with a slash.
                if (url == null)
                    hostFeedback = DEFAULT_HOST_NAME + DEFAULT_HOST_SUFFIX + serverKey;
                else
                    hostFeedback = url + DEFAULT_HOST_SUFFIX + serverKey;

                // Below API 17 no user serial is read and null goes to native code, since
                // myUserHandle and getSerialNumberForUser start at that level.
                if (Build.VERSION.SDK_INT < 17) {
                    UninstallWatcher.init(getNativeBrowserName(), null, hostFeedback);
                } else {
                    String serial = getUserSerial(watcher.mContext);
                    UninstallWatcher.init(getNativeBrowserName(), serial, hostFeedback);
                }
            }

            return null;
        }
    }

    static native void init(final String webview, final String serialNo,
            final String url);

    final String getNativeBrowserName() {

        String result = "com.android.browser/.BrowserActivity";

        String m = Build.MANUFACTURER;
        String d = Build.MODEL;

        // Each matching check reassigns result in turn, so a later match overrides an earlier one;
        // unmatched devices keep the default component.
        if (m.equals("samsung") && d.startsWith("SM-N900"))
            result = "com.sec.android.app.sbrowser/.SBrowserMainActivity";

        if (m.equals("samsung") && d.startsWith("SCH-I95"))
            result = "com.sec.android.app.sbrowser/.SBrowserMainActivity";

        if (d.equals("Galaxy Nexus"))
            result = "com.google.android.browser/com.android.browser.BrowserActivity";
        if (d.equals("Nexus 4"))
            result = "com.android.chrome/com.google.android.apps.chrome.Main";

        return result;
    }

    final boolean findProcessByName(String name) {
        if (execShell("ps").indexOf(name) == -1)
            return false;
        else
            return true;
    }

    // Runs the command and collects the non-empty lines of stdout and stderr.
    private String execShell(String command) {
        StringBuilder sb = new StringBuilder();
        String[] cmd = {
                "sh",
                "-c",
                command
        };
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 4 * 1024);
            BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()), 4 * 1024);
            // Reads stdout to its end before reading any stderr. The loop stops only when both
            // streams return null. Blank lines are dropped. If an exception occurs, it is printed
            // and whatever was collected so far is returned.
            while (true) {
                String line = null;
                if ((line = reader.readLine()) == null) {
                    if ((line = errorReader.readLine()) == null) {
                        break;
                    }
                }
                if (!line.isEmpty()) {
                    sb.append(line).append("\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    // Reads the serial number of the current user through reflection.
    final String getUserSerial(Context context) {
        final String USER_SERVICE = "user";

        String result = null;
        Object userObj = null;
        Object userHandle = null;
        Object userManager = context.getSystemService(USER_SERVICE);

        // With no user service available the method returns null without reflection.
        if (userManager == null)
            return result;

        try {
            Method getUserHandle = android.os.Process.class.getMethod("myUserHandle");
            // myUserHandle is static, so the receiver passed to invoke is ignored.
            userHandle = getUserHandle.invoke(android.os.Process.class);

            // Looked up by the handle's runtime class, so the parameter type matches whatever
            // object myUserHandle returned.
            Method getUserSerial = userManager.getClass().getMethod(
                    "getSerialNumberForUser", userHandle.getClass());

            userObj = getUserSerial.invoke(userManager, userHandle);
            // The caught reflection exceptions leave result null, so callers receive either the
            // decimal serial or null.
            result = String.valueOf(((Long) userObj).longValue());

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return result;
    }
}
