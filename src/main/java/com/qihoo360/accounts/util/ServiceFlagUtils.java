/*
 * Creates, deletes and locates marker files in app files directories. The create and delete
 * methods act on the calling app's own files directory. The get methods map that same path onto
 * another package's data directory, taken from a ResolveInfo. Creating a marker writes the package
 * name into it, but only when the file does not exist yet. The directories used for the mapping
 * are cached in two static strings on first use, so every later lookup in the process reuses the
 * first context's paths.
 */
package com.qihoo360.accounts.util;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;

import java.io.File;
import java.io.FileOutputStream;

public final class ServiceFlagUtils {

    // 日志Tag
    private static final String TAG = "ACCOUNT.ServiceFlagUtils";

    // 应用程序数据目录和files目录
    private static String appDataDir = null;
    private static String filesDirPath = null;

    /**
     * 获取服务端InUse.ini文件
     */
    private static File getInUseFile(Context context, ResolveInfo info) {
        final File inuseFile = resolveFlagFile(context, info, "qihoo360_accounts_inuse.ini");

        return inuseFile;
    }

    /**
     * 得到文件
     */
    private static final File resolveFlagFile(final Context context, final ResolveInfo info,
            final String key) {
        // 应用程序数据目录
        if (appDataDir == null) {
            // Cached once per process; a different context passed in later does not change it.
            appDataDir = context.getApplicationInfo().dataDir;
        }
        // 应用程序files目录
        if (filesDirPath == null) {
            filesDirPath = context.getFilesDir().getPath();
        }
        // 服务端files目录
        String filesPath = filesDirPath.replace(appDataDir, info.serviceInfo.applicationInfo.dataDir);
        return new File(filesPath + "/" + key);

    }

    /**
     * 标识InUse文件存在。
     */
    private static void createInUseFlag(Context context) {
        createFlagFile(context, "qihoo360_accounts_inuse.ini");
    }

    /**
     * 创建标志文件
     * 
     * @param key 标志文件
     */
    private static final void createFlagFile(Context context, String key) {
        // The existence check uses the same files-dir path that openFileOutput writes to, so an
        // existing marker keeps its original contents.
        String filepath = context.getFilesDir().getPath() + "/" + key;
        File f = new File(filepath);
        if (!f.exists()) {
            FileOutputStream out = null;
            try {
                // Any failure opening or writing is swallowed and logged only when LogConfig.DEBUG
                // is set.
                out = context.openFileOutput(key, Context.MODE_WORLD_READABLE);
                out.write(context.getApplicationInfo().packageName.getBytes());
            } catch (Throwable e) {
                if (LogConfig.DEBUG) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            // Closed whenever the open succeeded, even if the write then failed.
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e) {
                    if (LogConfig.DEBUG) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * 获取服务端StopFile文件
     */
    private static File getStopFile(Context context, ResolveInfo info) {
        final File stopFile = resolveFlagFile(context, info, "qihoo360_accounts_stop.ini");
        return stopFile;
    }

    /**
     * 标识Stop文件存在。
     */
    private static void createStopFlag(Context context) {
        createFlagFile(context, "qihoo360_accounts_stop.ini");
    }

    /**
     * 删除InUse文件。
     */
    private static void deleteInUseFlag(Context context) {
        (new File(context.getFilesDir().getPath() + "/qihoo360_accounts_inuse.ini")).delete();
    }

    /**
     * 删除Stop文件。
     */
    private static void deleteStopFlag(Context context) {
        (new File(context.getFilesDir().getPath() + "/qihoo360_accounts_stop.ini")).delete();
    }

    /**
     * 删除DB文件
     */
    private static void deleteDbFile(Context context) {
        (new File(context.getFilesDir().getPath() + "/qihoo360_accounts_db.dat")).delete();
    }

    private static File getLocalStopFile(Context context) {
        // Same file that createStopFlag writes and deleteStopFlag removes: this app's own copy,
        // not the service's mapped path.
        File stopFile = new File(context.getFilesDir().getPath() + "/qihoo360_accounts_stop.ini");
        return stopFile;
    }
}
