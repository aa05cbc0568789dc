/*
 * Builds and checks HMAC-SHA256 signatures over string parameter maps. hash sorts the pairs by
 * name through a TreeMap, joins them as name=value with '&' and returns the MAC as lower-case hex.
 * sign writes the same sorted pairs URL-encoded into a form body and appends that hex under
 * signKey, and verify recomputes hash and compares it with the given signature.
 */
package com.jalbenex.payment.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests and checks answers: HMAC-SHA256 (hex) with the secret key over the parameters
 * in name order, joined as name=value&name=value.
 */
public final class SignUtil {
    private static final String ALGORITHM = "HmacSHA256";

    /**
     * Returns the parameters as a URL-encoded form body, with the signature added under signKey.
     */
    public static String sign(Map<String, String> params, String signKey, String key) throws Exception {
        StringBuilder body = new StringBuilder();
        // The sorted copy fixes the order: {b=2, a=1} is written a=1&b=2&, whatever the map's own
        // order, matching the order hash uses.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        // The signature covers the raw values, not this encoded body, so a receiver must decode
        // the pairs before checking it; with no parameters the result is just signKey=hash of the
        // empty string.
        return body.append(signKey).append('=').append(hash(params, key)).toString();
    }

    public static boolean verify(Map<String, String> params, String key, String signature) {
        if (signature == null || key == null) {
            return false;
        }
        try {
            // A difference in length or case gives false, so an upper-case hex signature never
            // matches.
            return MessageDigest.isEqual(hash(params, key).getBytes(StandardCharsets.UTF_8),
                    signature.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    public static String hash(Map<String, String> params, String key) throws GeneralSecurityException {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("no secret key");
        }
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (data.length() > 0) {
                data.append('&');
            }
            data.append(e.getKey()).append('=').append(e.getValue());
        }
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
