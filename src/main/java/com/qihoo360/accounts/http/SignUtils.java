/*
 * Builds a request signature: the text of each pair is sorted and concatenated, sKey is appended,
 * and the result is hashed with MD5 through Md5Utils.
 */
package com.qihoo360.accounts.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.http.NameValuePair;

import com.qihoo360.accounts.util.Md5Utils;

public final class SignUtils {

    public static String buildSignature(final ArrayList list, String sKey) {
        // 签名步骤一：按字典序排序参数
        ArrayList arrayListKv = new ArrayList();
        Iterator iterator = list.iterator();
        for (; iterator.hasNext();) {
            NameValuePair pair = (NameValuePair) iterator.next();
            arrayListKv.add(pair.toString());
        }
        // Natural String order compares UTF-16 code units, so uppercase letters sort before
        // lowercase.
        Collections.sort(arrayListKv);
        // 签名步骤二：生成baseString
        StringBuilder sbUrl = new StringBuilder();
        iterator = arrayListKv.iterator();
        for (; iterator.hasNext();) {
            String s = (String) iterator.next();
            sbUrl.append(s);
        }

        // For example, texts "b=2" and "a=1" give the base string "a=1b=2" followed by sKey, with
        // no separators.
        sbUrl.append(sKey);
        String baseString = sbUrl.toString();
        return Md5Utils.md5(baseString);
    }

}
