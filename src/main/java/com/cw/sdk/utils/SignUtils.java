/*
 * Builds a request signature: parameters are sorted by the string form of their keys and joined as
 * key=value pairs with "&", skipping any "sign" key. The secret is then appended and the md5
 * helper's result is lowercased.
 */
package com.cw.sdk.utils;

import android.annotation.SuppressLint;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public final class SignUtils {

    private SignUtils() {
    }

    public static <K, V> String sign(Map<K, V> params, String apiSecret) {
        StringBuilder sb = new StringBuilder();
        Map<K, V> sortParams = sort(params);
        boolean first = true;
        // Example: {b=2, a=1, sign=x} yields "a=1&b=2", so the text hashed is "a=1&b=2" followed
        // by apiSecret.
        for (Map.Entry<K, V> entry : sortParams.entrySet()) {
            if (entry.getKey().equals("sign")) {
                continue;
            }
            if (!first) {
                sb.append("&");
            }
            first = false;
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        return sign(sb.toString(), apiSecret);
    }

    //md5加密
    @SuppressLint("DefaultLocale")
    public static String sign(String content, String apiSecret) {
        return EncryptUtils.md5(content + apiSecret).toLowerCase();
    }

    private static <K, V> Map<K, V> sort(Map<K, V> params) {
        // Keys whose strings compare equal fold into a single entry here.
        TreeMap<K, V> sortParam = new TreeMap<>(new StringComparator<K>());
        sortParam.putAll(params);
        return sortParam;
    }

    private static class StringComparator<T> implements Comparator<T> {
        @Override
        public int compare(T o1, T o2) {
            return o1.toString().compareTo(o2.toString());
        }
    }
}
