/*
 * Builds and checks request signatures: the upper-case MD5 hex of apiKey, timestamp and apiSecret
 * joined in that order.
 */
package com.valtarex.mtp.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.util.ObjectUtils;

public class ApiSignUtils {
    public static String generateSign(String apiKey, String apiSecret, String timestamp) {
        String signSource = apiKey + timestamp + apiSecret;
        return DigestUtils.md5Hex(signSource).toUpperCase();
    }

    public static boolean verifySign(String apiKey, String apiSecret, String timestamp, String sign) {
        // A null or empty sign fails at once, before any hash is computed.
        if (ObjectUtils.isEmpty(sign)) {
            return false;
        }
        // MessageDigest.isEqual compares the whole byte arrays rather than stopping at the first
        // differing byte.
        return MessageDigest.isEqual(sign.getBytes(StandardCharsets.UTF_8),
                generateSign(apiKey, apiSecret, timestamp).getBytes(StandardCharsets.UTF_8));
    }
}
