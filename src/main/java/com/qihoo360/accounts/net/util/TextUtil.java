/*
 * Provides two static string helpers. readStream drains an InputStream into memory and decodes it
 * with the given charset, returning "" on IOException. buildQueryString concatenates every map
 * entry as key, assignment, value, delimiter.
 */
package com.qihoo360.accounts.net.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

public final class TextUtil {

    public static String readStream(InputStream inputStream, String charset) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            // read returns -1 at end of stream, and only the len bytes actually read are copied.
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            byte[] data = baos.toByteArray();
            baos.close();
            // An unsupported charset raises UnsupportedEncodingException, an IOException, so it
            // also yields "". The input stream is left open.
            String content = new String(data, charset);
            return content;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String buildQueryString(HashMap params, String assignment,
            String delimiter) {
        StringBuilder sb = new StringBuilder();

        for (String key : (Set<String>) params.keySet()) {
            // Example: {a=1, b=2} with "=" and "&" gives "a=1&b=2&". The order follows HashMap
            // iteration, a trailing delimiter is kept, and an empty map gives "".
            sb.append(key + assignment + (String) params.get(key) + delimiter);
        }

        return sb.toString();
    }
}
