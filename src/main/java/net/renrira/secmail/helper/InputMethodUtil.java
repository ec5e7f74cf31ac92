package net.renrira.secmail.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Keyboard, version, text and array helpers of the screens.
 */
public final class InputMethodUtil {
    private static final Pattern SUBJECT_PREFIX = Pattern.compile(
            "^((re|fw|fwd|回复|答复|转发)\\s*[:：]\\s*)+", Pattern.CASE_INSENSITIVE);
    private static final Pattern EXTERNAL_IMAGE = Pattern.compile(
            "<img[^>]+src\\s*=\\s*[\"']?(https?|ftp)://", Pattern.CASE_INSENSITIVE);

    /**
     * One worker, so that work runs in the order it is given (a nickname's save before the send).
     */
    public static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

    private InputMethodUtil() {
    }

    public static void hideSoftInput(Activity activity) {
        BrowserHelper.hideSoftInput(activity, activity.getCurrentFocus());
    }

    public static void showKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            BrowserHelper.showSoftInput(activity, focus);
        }
    }

    /**
     * The version code of the manifest, or 0 when the package is unknown.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Drops the reply and forward prefixes, e.g. "Re: Fwd: hello" gives "hello".
     */
    public static String stripSubjectPrefix(String subject) {
        return SUBJECT_PREFIX.matcher(subject).replaceFirst("");
    }

    /**
     * The columns without the one at index.
     */
    public static String[] withoutColumn(String[] columns, int index) {
        String[] result = new String[columns.length - 1];
        System.arraycopy(columns, 0, result, 0, index);
        System.arraycopy(columns, index + 1, result, index, columns.length - index - 1);
        return result;
    }

    /**
     * The first count columns.
     */
    public static String[] copyOf(String[] columns, int count) {
        return Arrays.copyOf(columns, count);
    }

    /**
     * Joins the items with separator, e.g. {SEEN, FLAGGED} gives "SEEN,FLAGGED".
     */
    public static String combine(Object[] items, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    public static boolean hasExternalImages(String html) {
        return EXTERNAL_IMAGE.matcher(html).find();
    }

    /**
     * Remote images wait for a tap unless Wi-Fi is connected.
     */
    public static boolean shouldBlockImages(Context context) {
        return !NetworkHelper.isWifiConnected(context);
    }

    /**
     * Runs the work off the UI thread, after the work given before it.
     */
    public static void execute(Runnable runnable) {
        SERIAL_EXECUTOR.execute(runnable);
    }
}
