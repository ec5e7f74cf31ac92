/*
 * Static helpers for cache and account housekeeping: measuring a file or directory tree and
 * formatting the byte count as text, deleting files older than a cutoff, removing an account,
 * cancelling unfinished AsyncTasks, and checking port and host input from text views. Size reading
 * walks directories recursively through getDirectorySize and getFileSize, and getPathSizeText
 * passes the total to formatBytes. The class holds no state beyond its unit constants.
 */
package net.renrira.secmail.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.controller.MessagingController;
import net.renrira.secmail.helper.Logger;

import org.apache.commons.io.IOUtils;

public final class CacheUtils {
    public final static int UNIT_BYTE = 1;
    public final static int UNIT_KB = 2;
    public final static int UNIT_MB = 3;
    public final static int UNIT_GB = 4;

    /**
     * Divides by the chosen 1024-based unit and rounds to two decimals by formatting and
     * re-parsing; for example, 1536 with UNIT_KB gives 1.5. An unknown unit returns 0.
     */
    private static double formatSize(long flie, int type) {
        DecimalFormat df = new DecimalFormat("#.00");
        double size = 0;
        switch (type) {
            case UNIT_BYTE:
                size = Double.valueOf(df.format((double) flie));
                break;
            case UNIT_KB:
                size = Double.valueOf(df.format((double) flie / 1024));
                break;
            case UNIT_MB:
                size = Double.valueOf(df.format((double) flie / 1048576));
                break;
            case UNIT_GB:
                size = Double.valueOf(df.format((double) flie / 1073741824));
                break;
            default:
                break;
        }
        return size;
    }

    /**
     * 文件详细大小
     *
     * @param filePath 文件路径
     * @param type     所要获取文件大小的模式
     */
    @SuppressWarnings("unused")
    private static double getPathSize(String filePath, int type) {
        // Any failure while measuring is logged and leaves the size at 0, so the result is 0
        // rather than an exception.
        double size = 0;
        File file = new File(filePath);
        long originalSize = 0;
        try {
            if (file.isDirectory())
                originalSize = getDirectorySize(file);
            else
                originalSize = getFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("获取文件大小", "获取失败!");
        }
        DecimalFormat df = new DecimalFormat("#.00");
        switch (type) {
            case UNIT_BYTE:
                size = Double.valueOf(df.format((double) originalSize));
                break;
            case UNIT_KB:
                size = Double.valueOf(df.format((double) originalSize / 1024));
                break;
            case UNIT_MB:
                size = Double.valueOf(df.format((double) originalSize / 1048576));
                break;
            case UNIT_GB:
                size = Double.valueOf(df.format((double) originalSize / 1073741824));
                break;
            default:
                break;
        }
        return size;
    }


    /**
     * 删除早于timeLine的本地缓存文件，返回删除数量，出错时返回-1
     */
    public static int clearOldFiles(File rootFile, long timeLine) {
        int removeFileNumber = 0;
        if (rootFile == null || !rootFile.isDirectory())
            return removeFileNumber;
        try {
            // A null listing throws here and, like any other exception, ends the call with -1.
            for (File subFile : rootFile.listFiles()) {
                if (subFile.isDirectory()){
                    // Subdirectories are cleared first and their count is added. The directory
                    // itself is then deleted only if its own modification time is before the
                    // cutoff and File.delete succeeds, which it does not for a directory still
                    // holding files.
                    removeFileNumber += clearOldFiles(subFile, timeLine);
                }
                if (subFile.lastModified() < timeLine) {
                        if (subFile.delete()) {
                            removeFileNumber++;
                        }
                }
            }
        } catch (Exception e) {
            Logger.e("secmail", "清除缓存失败：" + e);
            return -1;
        }
        return removeFileNumber;
    }

    /**
     * 取得文件大小
     */
    private static long getFileSize(File file) throws IOException {
        FileInputStream fis = null;
        long size = 0;
        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } finally {
                if (null != fis) {
                    // Closing in finally releases the stream even if available throws.
                    IOUtils.closeQuietly(fis);
                }
            }
        } else {
            file.createNewFile();
            Logger.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    //格式化大小
    public static String formatBytes(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero gets its own text because the "#.00" pattern would print it as ".00" with no unit.
        if (size != 0) {
            // Thresholds are powers of 1024: 1536 becomes "1.50KB" and 3145728 becomes "3.00MB",
            // and every result keeps two decimals.
            if (size < 1024) {
                fileSizeString = df.format((double) size) + "B";
            } else if (size < 1048576) {
                fileSizeString = df.format((double) size / 1024) + "KB";
            } else if (size < 1073741824) {
                fileSizeString = df.format((double) size / 1048576) + "MB";
            } else {
                fileSizeString = df.format((double) size / 1073741824) + "GB";
            }
        } else {
            fileSizeString = "0B";
        }
        return fileSizeString;
    }

    /**
     * 若有可用帐户的地址与senderAddress相同则返回该地址，否则返回null
     */
    public static String findAccountUuid(Context context, String senderAddress) {
        // Only available accounts are compared, with exact, case-sensitive equality; one match or
        // many gives the same result.
        int count = 0;
        Account[] accounts = AccountManager.getInstance(context).getAccounts();
        if (accounts.length > 0) {
            for (Account account : accounts) {
                if (account.isAvailable()) {
                    if (account.getEmail().equals(senderAddress)) {
                        count++;
                    }
                }
            }
            if (count <= 0) {
                return null;
            }
        } else {
            return null;
        }
        return senderAddress;
    }
    /**
     * 删除帐户
     *
     * @param context
     * @param uuid     需要删除的帐户Uuid
     * @param isImport 是否是导入帐户操作
     */
    public static void removeAccount(Context context, final String uuid, boolean isImport) {
        // Nothing happens for an unknown uuid or when isImport is false.
        final Account account = AccountManager.getInstance(context).getAccount(uuid);
        if (account != null) {
            if (isImport) {
                try {
                    // A failure to delete the local store is swallowed, so the account is still
                    // removed from the controller and the manager below.
                    account.getLocalStore().delete();
                } catch (Exception e) {
                }
            }
            if (isImport){
                // context must be an Activity, because it is cast to reach the Application for
                // MessagingController.
                MessagingController.getInstance(((Activity) context).getApplication()).deleteAccount(context, account);
                MessagingController.getInstance(((Activity) (context)).getApplication()).releaseAccount(account);
                // Order: controller cleanup and release come first, then removal from the account
                // manager, then Secmail is told the account list changed.
                AccountManager.getInstance(context).deleteAccount(account);
                Secmail.onAccountsChanged(context);
            }
        }
    }
    /**
     * 未结束的任务则取消
     *
     * @param mTask
     */
    public static void cancelTask(AsyncTask mTask) {
        // cancel(true) may interrupt a running task; null or already finished tasks are left
        // alone.
        if (!(mTask == null || (mTask.getStatus() == AsyncTask.Status.FINISHED))) {
            mTask.cancel(true);
        }
    }

    /**
     * 取得文件夹中文件，及子文件夹大小的总和
     */
    private static long getDirectorySize(File dir) throws IOException {
        // Recurses into every subdirectory. A null listing from an unreadable directory throws,
        // and the callers catch it.
        long sumFileSize = 0;
        File[] withChildFile = dir.listFiles();
        for (int i = 0; i < withChildFile.length; i++) {
            if (withChildFile[i].isDirectory()) {
                sumFileSize += getDirectorySize(withChildFile[i]);
            } else {
                sumFileSize += getFileSize(withChildFile[i]);
            }
        }
        return sumFileSize;
    }

    // 格式化大小
    public static String getPathSizeText(String cachePath) {
        File file = new File(cachePath);
        long size = 0;
        try {
            // Any exception while measuring is logged and leaves size at 0, which formatBytes
            // turns into "0B".
            if (file.isDirectory()) {
                size = getDirectorySize(file);
            } else
                size = getFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("获取文件大小", "获取失败!");
        }
        return CacheUtils.formatBytes(size);
    }

    private static void stopTask(AsyncTask<?, ?, ?> queryTask) {
        if (!(queryTask == null || (queryTask.getStatus() == AsyncTask.Status.FINISHED))) {
            queryTask.cancel(true);
        }
    }

    public static boolean isValidPort(TextView portText) {
        CharSequence port = portText.getText();
        // Accepts only decimal integers from 1 to 65535; empty text, "0", "65536", "8a" or values
        // too big for an int return false.
        if (TextUtils.isEmpty(port)) {
            return false;
        }
        Integer portVal;
        try {
            portVal = Integer.parseInt(port.toString());
        } catch (NumberFormatException nfe) {
            return false;
        }
        return (portVal > 0 && portVal < 65536);
    }

    public static boolean isValidUrl(TextView urlText) {
        return isValidUri(urlText.getText().toString());
    }

    public static boolean isValidUri(String uriString) {
        // Blank input is rejected; otherwise the trimmed text must parse as the host part of an
        // http URI.
        if (TextUtils.isEmpty(uriString.trim())) {
            return false;
        }
        try {
            // The seven-argument constructor parses its result as a server authority, so text with
            // spaces or characters not allowed in a host name throws, and the method returns
            // false.
            new URI("http", null, uriString.trim(), -1, null, null, null);
            return true;
        } catch (URISyntaxException use) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private static long parseGmtTime(String date) {
        // Reads fixed offsets (year 0-3, month 5-6, day 8-9, hour 11-12, minute 14-15, second
        // 17-18) with any separator between them. Shorter text or non-digits throw, and the month
        // is reduced by one because Calendar months start at 0.
        GregorianCalendar gc = new GregorianCalendar(Integer.parseInt(date.substring(0, 4)),
                Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)),
                Integer.parseInt(date.substring(11, 13)), Integer.parseInt(date.substring(14, 16)),
                Integer.parseInt(date.substring(17, 19)));
        // The zone is set before any time is computed, so the fields are read as GMT wall-clock
        // time rather than in the device zone.
        gc.setTimeZone(TimeZone.getTimeZone("GMT"));
        return gc.getTimeInMillis();
    }

    private static boolean hasText(TextView view) {
        return view.getText() != null && view.getText().length() > 0;
    }
}
