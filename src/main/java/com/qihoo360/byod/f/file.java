/*
 * Passes a password and a path to a native routine and returns its integer result unchanged.
 */
package com.qihoo360.byod.f;

public class file {

    // 数据库文件后缀
    public static final String DB_RAW = ".db_raw";

    public static int decrypt(final String pass, final String path) {
        int result = d(pass, path);
        return result;
    }

    private static native int d(final String pass, final String path);
}
