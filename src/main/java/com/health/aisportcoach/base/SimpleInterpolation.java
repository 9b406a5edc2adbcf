/*
 * Rewrites outgoing type-1 requests aimed at the app's base URL into a signed envelope. Default
 * user and device fields are merged with the caller's own parameters and nested under reqData. The
 * top level holds appId, a random nonce, a timestamp and the version, plus the sign field. Any
 * other request passes through unchanged.
 */
package com.health.aisportcoach.base;

import android.os.Build;
import android.text.TextUtils;

import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.SignUtils;
import com.health.net.httprequest.interpolation.HttpInterpolationRequest;
import com.health.net.parame.HRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SimpleInterpolation implements HttpInterpolationRequest {
    @Override
    public HRequest onHRequest(HRequest hRequest) {
        // Requests of any other type, or whose URL lacks the base prefix, are returned untouched.
        if (hRequest.getType() == 1 && hRequest.getUrl().contains(GlobalUtils.getPreUrl())) {
            Map<String, Object> reqDataParams = hRequest.getParam();
            Map<String, Object> param = getReqDataParams();
            if (reqDataParams != null) {
                // Caller values are added last, so they overwrite any default field with the same
                // key. A null parameter map leaves just the defaults.
                param.putAll(reqDataParams);
            }
            Map<String, Object> params = getCommomParamMap();
            // The signature covers only the four common fields, because it is computed before sign
            // and reqData are inserted. Fields inside reqData are therefore not signed.
            String sign = SignUtils.getSign(params, GlobalUtils.getPrivateKey());
            params.put("sign", sign);
            params.put("reqData", param);
            hRequest.setParam(params);
        }

        return hRequest;
    }

    private Map<String, Object> getReqDataParams() {
        Map<String, Object> reqDataParams = new HashMap<>();
        // openId and userId both take the same userId value.
        reqDataParams.put("openId", GlobalUtils.getUserInfo().userId);
        reqDataParams.put("userId", GlobalUtils.getUserInfo().userId);
        reqDataParams.put("deviceId", GlobalUtils.getDeviceId());
        // phoneBrand and tvBrand both carry Build.BRAND.
        reqDataParams.put("phoneBrand", Build.BRAND);
        reqDataParams.put("tvBrand", Build.BRAND);
        reqDataParams.put("tvModel", Build.MODEL);
        reqDataParams.put("tvAndroidVersion", GlobalUtils.getDeviceInfo().getRelease());
        reqDataParams.put("tvResolution", GlobalUtils.getDeviceInfo().getScreenSize());
        return reqDataParams;
    }

    private Map<String, Object> getCommomParamMap() {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", GlobalUtils.getAppId());
        params.put("nonceStr", getUUID());
        params.put("timestamp", getDateTime(""));
        params.put("version", "2.0");
        return params;
    }

    /**
     * 获取UUID
     */
    public static String getUUID() {
        // Strips the dashes from a random UUID and prefixes "a", giving a 33-character string.
        return "a" + UUID.randomUUID().toString().replaceAll("-", "");
    }


    /**
     * 获取当前日期格式化之后的字符串
     *
     * @param pattern 格式(默认格式为: yyyy-MM-dd HH:mm:ss)
     * @return String
     */
    private String getDateTime(String pattern) {
        String dateStr;
        // A null or empty pattern falls back to the default; getCommomParamMap always passes "",
        // so the timestamp uses this format.
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        // Locale.CHINA fixes the formatting symbols, while the time zone stays the device default.
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.CHINA);
        Date now = new Date();
        dateStr = df.format(now);
        return dateStr;
    }
}
