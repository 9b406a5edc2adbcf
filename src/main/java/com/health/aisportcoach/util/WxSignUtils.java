/*
 * Builds the signature string for the WeChat scan-to-login request from four fields and returns
 * null if hashing fails.
 */
package com.health.aisportcoach.util;

import java.security.MessageDigest;

/**
 * Signature for the WeChat scan-to-login (DiffDevOAuth) request: SHA-1 hex of the sorted fields.
 */
public class WxSignUtils {

    public static String sign(String appId, String noncestr, String ticket, String timestamp) {
        // The fields are joined in this fixed order, sorted by field name; changing the order or a
        // field name changes the signature.
        String content = "appid=" + appId + "&noncestr=" + noncestr + "&sdk_ticket=" + ticket + "&timestamp=" + timestamp;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff keeps each byte from turning negative, so every byte gives two
                // lowercase hex digits and the SHA-1 result is 40 characters long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
