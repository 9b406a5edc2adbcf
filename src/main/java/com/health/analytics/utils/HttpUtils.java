/*
 * Sends the SDK's HTTP requests with HttpURLConnection and turns each server reply into an
 * IResultListener callback. requestSignedAsync merges header fields, a signed field map and the
 * event list, then hands them to requestPostAsync. That method and requestGetAsync check
 * connectivity, run the request on a ThreadManager sub thread, and unwrap the JSON envelope of
 * resultCode, message and data. Every outcome goes through onSuccess or onError, which post to one
 * shared main-thread Handler, so listeners run on the UI thread and release() can drop results not
 * yet delivered. requestPostSync does the same POST on the calling thread and returns the parsed
 * JSON instead.
 */
package com.health.analytics.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.manager.ThreadManager;
import com.health.aisportcoach.util.SignUtils;
import com.health.analytics.db.AnalyticsEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 网络请求工具类
 */

public class HttpUtils {
    public static final String TAG = "HealthAnalyticsSdk";
    /**
     * Created when the class loads and shared by every request; all callbacks are posted here so
     * listener methods run on the main looper.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 异步请求并且验签
     */
    public static void requestSignedAsync(String url, List<AnalyticsEvent> list, IResultListener mIResultListener) {
        // Header fields go in first and the signed fields second; putAll overwrites equal keys, so
        // a signed value would win on a name clash.
        Map<String, Object> params = new HashMap<>();
//        请求头参数
        params.putAll(HttpUtils.getHeaderParams());
        Map<String, Object> map = getToSignMap();
        // The signature covers only the seven fields from getToSignMap; sign and eventData are
        // added afterwards, so neither is part of the signed data.
        String sign = SignUtils.getSign(map, Configure.getPrivateKey());
        map.put("sign", sign);
        map.put("eventData", list);
        params.putAll(map);

        requestPostAsync(url, params, mIResultListener);
    }

    /**
     * 异步Post请求
     */
    public static void requestPostAsync(final String url, final Map<String, Object> params, final IResultListener mIResultListener) {
        // Offline calls never reach a thread: nothing is sent, and the listener gets retCode -1
        // through the main handler.
        if (!NetworkUtils.isOnline(Configure.getContext())) {
            final Map<String, String> reqMap = new HashMap<>();
            reqMap.put("retCode", "-1");
            reqMap.put("retInfo", "网络连接异常，请检查网络");
            onError(mIResultListener, reqMap);
            return;
        }

        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // fastjson serializes the whole map, nested event objects included, as the
                    // body; getBytes uses the platform charset, which is UTF-8 on Android and
                    // matches the Content-Type header.
                    String json = JSON.toJSONString(params);
                    MLog.d(TAG, json);
                    MLog.d(TAG, "Post方式请求开始，url--->" + url);
                    byte[] data = json.getBytes();
                    URL urlObj = new URL(url);

                    connection = (HttpURLConnection) urlObj.openConnection();
                    // Both connect and read give up after 30 seconds; a timeout throws and is
                    // reported by the catch below as retCode -1.
                    connection.setConnectTimeout(30 * 1000);
                    connection.setReadTimeout(30 * 1000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    connection.connect();
                    // The body must be written and its stream closed before getResponseCode, which
                    // completes the request and waits for the status.
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                    dos.write(data);
                    dos.flush();
                    dos.close();
                    int code = connection.getResponseCode();

                    // Only status 200 has its body read; any other code, other 2xx included, is
                    // reported with the numeric status as retCode and the HTTP reason phrase as
                    // retInfo.
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        String result = getStringByInputStream(inputStream);
                        MLog.d(TAG, "Post方式请求成功，url--->" + urlObj);
                        MLog.d(TAG, "Post方式请求成功，result--->" + result);
                        // A body that fastjson cannot turn into an object ends in the catch below
                        // with retCode -1.
                        JSONObject resultObject = JSON.parseObject(result);
                        String resultCode = resultObject.getString("resultCode");
                        String message = resultObject.getString("message");
                        // Success needs resultCode "0" and a data key; a data key holding null
                        // still counts, and the listener then receives null.
                        if ("0".equals(resultCode)) {
                            if (resultObject.containsKey("data")){
                                // getString hands a nested object back as its JSON text, which
                                // RequestResultListener parses again.
                                String resultData = resultObject.getString("data");
                                onSuccess(mIResultListener, resultData);
                            }else {
                                Map<String, String> reqMap = new HashMap<>();
                                reqMap.put("retCode", resultCode);
                                reqMap.put("retInfo", "no data");
                                onError(mIResultListener, reqMap);
                            }
                        } else {
                            // A non-zero server code is passed through as retCode with the
                            // server's message, so listeners see server codes and HTTP status
                            // codes in the same field.
                            Map<String, String> reqMap = new HashMap<>();
                            reqMap.put("retCode", resultCode);
                            reqMap.put("retInfo", message);
                            onError(mIResultListener, reqMap);
                        }
                    } else {
                        MLog.d(TAG, "Post方式请求失败，url--->" + urlObj + "--code:" + code);
                        Map<String, String> reqMap = new HashMap<>();
                        reqMap.put("retCode", String.valueOf(code));
                        reqMap.put("retInfo", connection.getResponseMessage());
                        onError(mIResultListener, reqMap);
                    }
                } catch (Exception e) {
                    // Any failure from URL parsing to reading the reply lands here; retInfo is the
                    // exception message, which can be null.
                    e.printStackTrace();
                    MLog.d(TAG, "Post方式请求失败，url--->" + url + "--code:-1");
                    Map<String, String> reqMap = new HashMap<>();
                    reqMap.put("retCode", "-1");
                    reqMap.put("retInfo", e.getMessage());
                    onError(mIResultListener, reqMap);
                } finally {
                    // connection is still null if URL parsing or openConnection threw, hence the
                    // check.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * @param url              地址
     * @param mIResultListener 回调
     */
    public static void requestGetAsync(final String url, final IResultListener mIResultListener) {
        // Same offline short-circuit as requestPostAsync: no thread is started and the listener
        // gets retCode -1.
        if (!NetworkUtils.isOnline(Configure.getContext())) {
            final Map<String, String> reqMap = new HashMap<>();
            reqMap.put("retCode", "-1");
            reqMap.put("retInfo", "网络连接异常，请检查网络");
            onError(mIResultListener, reqMap);
            return;
        }

        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    MLog.d(TAG, "Get方式请求开始，url--->" + url);
                    URL urlObj = new URL(url);
                    connection = (HttpURLConnection) urlObj.openConnection();
                    connection.setConnectTimeout(30 * 1000);
                    connection.setReadTimeout(30 * 1000);
                    // GET sends no body, so there is no output step; the response handling below
                    // matches requestPostAsync branch for branch.
                    connection.setRequestMethod("GET");
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    connection.connect();
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        String result = getStringByInputStream(inputStream);
                        MLog.d(TAG, "Get方式请求成功，url--->" + urlObj);
                        MLog.d(TAG, "Get方式请求成功，result--->" + result);
                        JSONObject resultObject = JSON.parseObject(result);
                        String resultCode = resultObject.getString("resultCode");
                        String message = resultObject.getString("message");
                        if ("0".equals(resultCode)) {
                            if (resultObject.containsKey("data")){
                                String data = resultObject.getString("data");
                                onSuccess(mIResultListener, data);
                            }else {
                                Map<String, String> reqMap = new HashMap<>();
                                reqMap.put("retCode", resultCode);
                                reqMap.put("retInfo", "no data");
                                onError(mIResultListener, reqMap);
                            }
                        } else {
                            Map<String, String> reqMap = new HashMap<>();
                            reqMap.put("retCode", resultCode);
                            reqMap.put("retInfo", message);
                            onError(mIResultListener, reqMap);
                        }
                    } else {
                        MLog.d(TAG, "Get方式请求失败，url--->" + urlObj + "--code:" + code);
                        Map<String, String> reqMap = new HashMap<>();
                        reqMap.put("retCode", String.valueOf(code));
                        reqMap.put("retInfo", connection.getResponseMessage());
                        onError(mIResultListener, reqMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MLog.d(TAG, "Get方式请求失败，url--->" + url + "--code:-1");
                    Map<String, String> reqMap = new HashMap<>();
                    reqMap.put("retCode", "-1");
                    reqMap.put("retInfo", e.getMessage());
                    onError(mIResultListener, reqMap);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * 同步Post请求
     */
    public static JSONObject requestPostSync(final String url, final Map<String, Object> params) {
        // Runs entirely on the calling thread, so it must not be called from the main thread,
        // where Android rejects network I/O. There is no connectivity check and no listener; the
        // outcome is the return value.
        HttpURLConnection urlConnection = null;
        try {
            String json = JSON.toJSONString(params);
            MLog.d(TAG, "Post方式请求开始，url--->" + url);
            MLog.d(TAG, json);
            byte[] data = json.getBytes();

            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            urlConnection.connect();
            DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
            dataOutputStream.write(data);
            dataOutputStream.flush();
            dataOutputStream.close();
            int code = urlConnection.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                String result = getStringByInputStream(inputStream);

                // On 200 the server's envelope comes back unchanged (resultCode, message, data),
                // while failures return retCode and retInfo, so callers tell the two apart by
                // which keys are present.
                return JSON.parseObject(result);
            } else {
                JSONObject errorObject = new JSONObject();
                errorObject.put("retCode", String.valueOf(code));
                errorObject.put("retInfo", String.valueOf(urlConnection.getResponseMessage()));
                return errorObject;
            }
        } catch (Exception e) {
            JSONObject errorObject = new JSONObject();
            errorObject.put("retCode", "-1");
            // Timeouts, I/O and parse errors all become retCode -1; String.valueOf turns a null
            // exception message into the text "null".
            errorObject.put("retInfo", String.valueOf(e.getMessage()));
            return errorObject;
        }
    }

    /**
     * 通过inputSteam获取String
     */
    private static String getStringByInputStream(InputStream in) {
        // Copies the stream into memory in 8192-byte reads and decodes the whole byte array as
        // UTF-8 only at the end, so a multi-byte character split between two reads still decodes
        // correctly.
        BufferedInputStream bufferedInput = new BufferedInputStream(in);
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        BufferedOutputStream bufferedOutput = new BufferedOutputStream(byteOutput);
        byte[] buff = new byte[8192];
        int len;
        try {
            // read returns -1 at end of stream, which ends the loop.
            while ((len = bufferedInput.read(buff)) > 0) {
                bufferedOutput.write(buff, 0, len);
            }
            // The flush moves bytes still held in the BufferedOutputStream into byteOutput;
            // without it the last partial buffer would be missing from toByteArray.
            bufferedOutput.flush();
            byte[] data = byteOutput.toByteArray();

            String jsonStr = new String(data, "UTF-8");
            return jsonStr;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Closing the buffered stream also closes the connection's input stream it wraps.
                bufferedInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException, so callers then parse an empty string.
        return "";
    }

    /**
     * 成功结果回调
     */
    private static void onSuccess(final IResultListener mIResultListener, final String message) {
        // With a null listener the result is dropped and nothing is posted.
        if (mIResultListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread; message can be null when the server's data key held
                    // null.
                    mIResultListener.onComplete(message);
                }
            });
        }
    }

    /**
     * 失败结果回调
     */
    private static void onError(final IResultListener mIResultListener, final Map<String, String> map) {
        if (mIResultListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The error map reaches the listener as JSON text. For example, a 404 gives an
                    // object with retCode "404" and the reason phrase as retInfo.
                    mIResultListener.onError(JSON.toJSONString(map));
                }
            });
        }
    }

    /**
     * 清空队列里的监听
     */
    public static void release() {
        // Passing null removes every pending callback on the shared handler, so undelivered
        // results of all requests are discarded, not just one caller's.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 请求签名Map
     */
    public static Map<String, Object> getToSignMap() {
        // Built fresh on each call, so timestamp is the current time in milliseconds as a string.
        // reportId and nonceStr each come from their own Configure.getUUID() call, and source is
        // fixed at "1".
        Map<String, Object> map = new HashMap<>();
        map.put("appId", Configure.getAppId());
        map.put("deviceId", Configure.getDeviceId());
        map.put("source", "1");
        map.put("sdkVersion", Configure.getVersion());
        map.put("timestamp", System.currentTimeMillis()+"");
        map.put("reportId", Configure.getUUID());
        map.put("nonceStr", Configure.getUUID());
        return map;
    }

    /**
     * 请求网络头部多余校验的参数
     */
    public static Map<String, Object> getHeaderParams() {
        // Returns the same three keys, ip, province and city, with nothing filled in; they travel
        // in the body but are not signed.
        Map<String, Object> map = new HashMap<>();
        map.put("ip", "");
        map.put("province", "");
        map.put("city", "");
        return map;
    }

    /**
     * 获得当前时间
     */
    private static String getDateTime(String format) {
        // A null or empty format falls back to the pattern below; a new SimpleDateFormat on each
        // call keeps that non-thread-safe class from being shared.
        if (TextUtils.isEmpty(format))
            format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(new Date());
    }
}
