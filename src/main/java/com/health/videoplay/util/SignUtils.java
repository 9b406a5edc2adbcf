/*
 * Produces an RSA signature over a request's parameters. getSign sorts the keys, joins them as
 * key=value pairs with '&', and passes the text to signWithSHA256. That method signs it with a
 * Base64 PKCS#8 private key and returns Base64 text. Any signing failure is printed and yields
 * null.
 */
package com.health.videoplay.util;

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

	/**
     * 签名字符串
     * @param text 需要签名的字符串
     * @param key 密钥
     * @param input_charset 编码格式
     * @return 签名结果
     */
    private static String signWithSHA256(String text, String key, String input_charset) {
        try {

            byte[] privateKeyBytes = Base64.decode(key,Base64.DEFAULT);

            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            //取得私钥
            PrivateKey priKey = keyFactory.generatePrivate(keySpec);

            Signature sign = Signature.getInstance("SHA256withRSA");
            sign.initSign(priKey);
            sign.update(text.getBytes(input_charset));

            byte[] signBytes = sign.sign();

            String signStr = Base64.encodeToString(signBytes, Base64.DEFAULT);
            // Base64.DEFAULT breaks its output into lines, so removing the newlines gives one
            // continuous signature string.
            return signStr.replace("\n","");
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过SHA签名（内含排序、拼接字符串等操作）
     *
     * @return 签名结果字符串
     */
    public static String getSign(Map<String, Object> mapParam,String key) {
        List<String> keys = new ArrayList<String>();
        keys.addAll(mapParam.keySet());
        //根据map的key排序
        Collections.sort(keys);

        StringBuffer params = new StringBuffer();

        for (int i = 0; i < keys.size(); i++) {
            String name = keys.get(i);
            // Values must be Strings; any other type fails the cast with ClassCastException. Keys
            // sort by natural String order, so {b=2, a=1, c=""} gives "a=1&b=2".
            String value = (String) mapParam.get(name);
            appendHttpParam(params, name, value);
        }

        if (params.length() > 0) {
            params.delete(0, 1);// 去掉第一位的&
        }
        return signWithSHA256(params.toString(), key, "UTF-8");
    }

    /**
     * 在StringBuffer后面拼接&参数=参数&参数=参数形式的字符串
     *
     */
    private static void appendHttpParam(StringBuffer stringBuffer, String key, String value) {
        // A pair with a null or empty value is left out of the signed text entirely.
        if (stringBuffer != null && key != null && value != null && value.length() > 0) {
            stringBuffer.append('&');
            stringBuffer.append(key);
            stringBuffer.append('=');
            stringBuffer.append(value);
        }
    }
}
