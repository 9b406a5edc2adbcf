/*
 * Builds an RSA signature over request parameters. getSign sorts the map keys and joins the
 * non-empty values into a key=value query string. signWithSHA256 then signs that string's UTF-8
 * bytes with SHA256withRSA and returns the signature as single-line Base64.
 */
package com.health.aisportcoach.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtils {

    private static String signWithSHA256(String content, String privateKey, String charset) {

        try

        {

            // The private key is expected as Base64 of a PKCS#8 encoding. Any failure while
            // decoding, signing or encoding is printed and yields null.
            PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));

            Signature signature = Signature.getInstance("SHA256withRSA");

            signature.initSign(priKey);

            signature.update(content.getBytes(charset));

            String tmp = Base64.encodeToString(signature.sign(), Base64.DEFAULT).replace("\n", "");

            return tmp;

        } catch (Exception e) {

            e.printStackTrace();

            return null;

        }

    }

    public static String getSign(Map<String, Object> paramsMap, String privateKey) {

        List<String> keys = new ArrayList<String>(paramsMap.keySet());

        Collections.sort(keys);

        StringBuffer signParams = new StringBuffer();

        for (int i = 0; i < keys.size(); i++) {

            String key = keys.get(i);

            String value = (String) paramsMap.get(key);

            appendHttpParam(signParams, key, value);

        }

        // Every appended pair starts with '&', so deleting the first character drops the leading
        // one. For {b=2, a=1, c=""} the buffer goes from &a=1&b=2 to a=1&b=2.
        signParams.delete(0, 1);

        return signWithSHA256(signParams.toString(), privateKey, "UTF-8");

    }

    private static void appendHttpParam(StringBuffer sb, String key, String value) {

        // Pairs with a null key, or with a null or empty value, are left out of the signed string.
        if (sb != null && key != null && value != null && value.length() > 0) {

            sb.append('&');

            sb.append(key);

            sb.append('=');

            sb.append(value);

        }

    }

}
