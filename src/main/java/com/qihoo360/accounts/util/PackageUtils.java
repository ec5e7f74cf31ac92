package com.qihoo360.accounts.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageUtils {

    /**
     * versionName of the installed package, or "" when it is unknown.
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            String name = PackageQueries.getPackageInfo(context.getPackageManager(), packageName, 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
