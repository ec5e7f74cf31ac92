package net.renrira.secmail.helper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks a downloaded file against the MD5 checksum (hex) that the update server gives.
 */
public final class FileVerifier {
    private FileVerifier() {
    }

    /**
     * True when the file's MD5 equals checksum (either case); otherwise the reason goes into error.
     */
    public static boolean verify(Context context, String checksum, File file, StringBuffer error) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    md5.update(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            if (hex.toString().equalsIgnoreCase(checksum)) {
                return true;
            }
            error.append("安装文件校验失败");
        } catch (IOException e) {
            error.append("安装文件读取失败：").append(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            error.append(e.getMessage());
        }
        return false;
    }
}
