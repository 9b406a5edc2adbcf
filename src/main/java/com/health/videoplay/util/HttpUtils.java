/*
 * Sends JSON POST requests and hands each outcome to an IResultListener. The Ego and Health entry
 * points wrap the caller's parameters in a signed envelope of common fields. They then pass it to
 * requestPostAsync, which runs on a worker thread and posts callbacks to the main looper, or to
 * requestPostSync, which blocks and returns a JSONObject. Both async paths share one static
 * connection field: they disconnect any stored connection before opening a new one and clear it in
 * finally, and closeAll disconnects it from outside. A reply succeeds when its retCode is SUCCESS,
 * read either at top level or inside a resData string, and failures are reported as a
 * retCode/retInfo pair.
 */
package com.health.videoplay.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.videoplay.common.MLog;
import com.health.videoplay.util.lifeful.DefaultLifefulGenerator;
import com.health.videoplay.util.lifeful.Lifeful;
import com.health.videoplay.util.lifeful.LifefulGenerator;
import com.health.videoplay.util.lifeful.LifefulUtil;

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
import java.util.Locale;
import java.util.Map;

public class HttpUtils {
    public static final String TAG = "HttpUtils";
    /**
     * Holds the connection of the current asynchronous request. Both requestPostAsync overloads
     * and closeAll read, replace and null it, so a new request disconnects whatever connection is
     * still stored here.
     */
    private static HttpURLConnection urlConn;
    /**
     * Bound to the main looper so listener callbacks run on the UI thread; release clears its
     * queue.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Adds device and user fields to the caller's map, modifying it, and signs the common fields.
     * It then nests the caller's map under reqData as a JSON object rather than a string and sends
     * through the 15-second async path.
     */
    public static void requestPostEgoAsync(String baseUrl, Map<String, Object> paramsMap, final IResultListener mIResultListener) {
        paramsMap.putAll(getHeaderParams());
        Map<String, Object> map = getCommomParamMap();
        // Signed while the map holds only appId, nonceStr, timestamp and version; reqData is added
        // afterwards.
        map.put("sign", SignUtils.getSign(map, GlobalUtils.getPrivateKey()));
        map.put("reqData", paramsMap);
        requestPostAsync(baseUrl, map, mIResultListener);
    }

    /**
     * Same envelope as the overload above, but reqData is the caller's map already serialized to a
     * JSON string, so the posted body carries it as an escaped string. The request goes through
     * the lifeful-aware 30-second path.
     */
    public static void requestPostEgoAsync(Lifeful lifeful, String baseUrl, Map<String, Object> paramsMap, final IResultListener mIResultListener) {
        paramsMap.putAll(getHeaderParams());
        Map<String, Object> map = getCommomParamMap();
        map.put("sign", SignUtils.getSign(map, GlobalUtils.getPrivateKey()));
        map.put("reqData", JSON.toJSONString(paramsMap));
        requestPostAsync(lifeful, baseUrl, map, mIResultListener);
    }

    /**
     * Posts paramsMap as a JSON body on a worker thread with 15-second timeouts. The raw response
     * text goes to onComplete, or a JSON retCode/retInfo map goes to onError, both on the main
     * thread.
     */
    public static void requestPostAsync(final String baseUrl, final Map<String, Object> paramsMap, final IResultListener mIResultListener) {
        // The offline check runs on the calling thread, so the listener gets retCode -2 without
        // any worker task being started.
        if (!NetworkUtils.isOnline(GlobalUtils.getContext())) {
            Map<String, String> errorMap = new HashMap<>();
            errorMap.put("retCode", "-2");
            errorMap.put("retInfo", "网络连接异常，请检查网络");
            onError(mIResultListener, errorMap);
            return;
        }
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Drops any connection still stored by an earlier request before this one
                    // takes over the shared field.
                    if (urlConn != null) {
                        urlConn.disconnect();
                        urlConn = null;
                    }
                    String posStr = JSON.toJSONString(paramsMap);
                    MLog.d(TAG, posStr);
                    MLog.d(TAG, "Post方式请求开始，url--->" + baseUrl);
                    // No charset is passed, so the platform default is used; on Android that is
                    // UTF-8, matching the Content-Type header.
                    byte[] data = posStr.getBytes();
                    URL url = new URL(baseUrl);
                    urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setConnectTimeout(15 * 1000);
                    urlConn.setReadTimeout(15 * 1000);
                    urlConn.setDoOutput(true);
                    urlConn.setDoInput(true);
                    urlConn.setUseCaches(false);
                    urlConn.setRequestMethod("POST");
                    urlConn.setInstanceFollowRedirects(true);
                    urlConn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    urlConn.connect();
                    DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
                    out.write(data);
                    out.flush();
                    out.close();
                    int code = urlConn.getResponseCode();
                    // Only 200 is parsed as a reply; redirects are followed first, and any other
                    // code is reported with the HTTP status and message.
                    if (code == HttpURLConnection.HTTP_OK) {
                        String resStr = getStringByInputStream(urlConn.getInputStream());
                        JSONObject jsonObject = JSON.parseObject(resStr);
                        String resData = jsonObject.getString("resData");
                        MLog.d(TAG, "Post方式请求成功，url--->" + url);
                        MLog.d(TAG, "Post方式请求成功，result--->" + resData);
                        // Two reply shapes: with no resData the top-level retCode decides,
                        // otherwise resData is itself a JSON string whose retCode decides. In both
                        // cases onComplete receives the whole response text, not resData alone.
                        if (TextUtils.isEmpty(resData)) {
                            String retCode = jsonObject.getString("retCode");
                            String retInfo = jsonObject.getString("retInfo");
                            if ("SUCCESS".equals(retCode)) {
                                onSuccess(mIResultListener, resStr);
                            } else {
                                Map<String, String> errorMap = new HashMap<>();
                                errorMap.put("retCode", retCode);
                                errorMap.put("retInfo", retInfo);
                                onError(mIResultListener, errorMap);
                            }
                            // Returning here still runs the finally block, so the connection is
                            // disconnected.
                            return;
                        }
                        JSONObject jsonResData = JSON.parseObject(resData);
                        String retCode = jsonResData.getString("retCode");
                        String retInfo = jsonResData.getString("retInfo");
                        if ("SUCCESS".equals(retCode)) {
                            onSuccess(mIResultListener, resStr);
                        } else {
                            Map<String, String> errorMap = new HashMap<>();
                            errorMap.put("retCode", retCode);
                            errorMap.put("retInfo", retInfo);
                            onError(mIResultListener, errorMap);
                        }
                    } else {
                        MLog.d(TAG, "Post方式请求失败，url--->" + url + "--code:" + code);
                        Map<String, String> errorMap = new HashMap<>();
                        errorMap.put("retCode", String.valueOf(code));
                        errorMap.put("retInfo", urlConn.getResponseMessage());
                        onError(mIResultListener, errorMap);
                    }
                } catch (Exception e) {
                    // Any exception, including an unparseable reply, is reported as retCode -1
                    // with the exception message.
                    e.printStackTrace();
                    MLog.d(TAG, "Post方式请求失败，url--->" + baseUrl + "--code:-1");
                    Map<String, String> errorMap = new HashMap<>();
                    errorMap.put("retCode", "-1");
                    errorMap.put("retInfo", e.getMessage());
                    onError(mIResultListener, errorMap);
                } finally {
                    // Clears the shared field so the next request or closeAll finds nothing to
                    // disconnect.
                    if (urlConn != null) {
                        urlConn.disconnect();
                        urlConn = null;
                    }
                }
            }
        });
    }

    /**
     * Same request as the overload above, but with 30-second timeouts. Callbacks go through a
     * generator that pairs the listener with lifeful, and errors are JSON strings built by
     * errorObject.
     */
    public static void requestPostAsync(final Lifeful lifeful, final String baseUrl, final Map<String, Object> paramsMap, final IResultListener mIResultListener) {
        // This early failure uses the plain-listener onError, so the lifeful check in the
        // generator overloads does not apply to it.
        if (!NetworkUtils.isOnline(GlobalUtils.getContext())) {
            Map<String, String> errorMap = new HashMap<>();
            errorMap.put("retCode", "-2");
            errorMap.put("retInfo", "网络连接异常，请检查网络");
            onError(mIResultListener, errorMap);
            return;
        }
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                // Start time for the elapsed-milliseconds log written once the response code
                // arrives.
                long requestTime = System.currentTimeMillis();
                // Created inside the worker so each request carries its own listener/lifeful pair
                // to the generator-based onSuccess and onError.
                final DefaultLifefulGenerator<IResultListener> lifefulGenerator = new DefaultLifefulGenerator<>(mIResultListener, lifeful);
                try {
                    if (urlConn != null) {
                        urlConn.disconnect();
                        urlConn = null;
                    }
                    String posStr = JSON.toJSONString(paramsMap);
                    MLog.d(TAG, "Post方式请求开始，url--->" + baseUrl);
                    MLog.d(TAG, posStr);
                    byte[] data = posStr.getBytes();
                    URL url = new URL(baseUrl);
                    urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setConnectTimeout(30 * 1000);
                    urlConn.setReadTimeout(30 * 1000);
                    urlConn.setDoOutput(true);
                    urlConn.setDoInput(true);
                    urlConn.setUseCaches(false);
                    urlConn.setRequestMethod("POST");
                    urlConn.setInstanceFollowRedirects(true);
                    urlConn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    urlConn.connect();
                    DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
                    out.write(data);
                    out.flush();
                    out.close();
                    int code = urlConn.getResponseCode();
                    MLog.d(TAG, "Post方式请求成功接收到返回值，耗时--->" + (System.currentTimeMillis() - requestTime) + "ms");
                    if (code == HttpURLConnection.HTTP_OK) {
                        String resStr = getStringByInputStream(urlConn.getInputStream());
                        JSONObject jsonObject = JSON.parseObject(resStr);
                        String resData = jsonObject.getString("resData");
                        MLog.d(TAG, "Post方式请求成功，url--->" + url);
                        MLog.d(TAG, "Post方式请求成功，result--->" + resData);
                        if (TextUtils.isEmpty(resData)) {
                            String retCode = jsonObject.getString("retCode");
                            String retInfo = jsonObject.getString("retInfo");
                            if ("SUCCESS".equals(retCode)) {
                                onSuccess(lifefulGenerator, resStr);
                            } else {
                                onError(lifefulGenerator, errorObject(retCode, retInfo).toJSONString());
                            }
                            return;
                        }
                        JSONObject jsonResData = JSON.parseObject(resData);
                        String retCode = jsonResData.getString("retCode");
                        String retInfo = jsonResData.getString("retInfo");
                        if ("SUCCESS".equals(retCode)) {
                            onSuccess(lifefulGenerator, resStr);
                        } else {
                            onError(lifefulGenerator, errorObject(retCode, retInfo).toJSONString());
                        }
                    } else {
                        // A non-200 status, for example 500, yields retCode "500" and retInfo set
                        // to the server's response message.
                        onError(lifefulGenerator, errorObject(String.valueOf(code), urlConn.getResponseMessage()).toJSONString());
                    }
                } catch (Exception e) {
                    // Unlike the overload above, no stack trace or log line is written here; the
                    // exception message, or the text null when it has none, becomes retInfo.
                    onError(lifefulGenerator, errorObject("-1", e.getMessage()).toJSONString());
                } finally {
                    if (urlConn != null) {
                        urlConn.disconnect();
                        urlConn = null;
                    }
                }
            }
        });
    }

    /**
     * Blocking counterpart of the second requestPostEgoAsync: it builds the same signed envelope
     * with reqData as a JSON string and returns the parsed reply or an error object.
     */
    public static JSONObject requestPostSyncHealth(String baseUrl, Map<String, Object> paramsMap) {
        paramsMap.putAll(getHeaderParams());
        Map<String, Object> map = getCommomParamMap();
        map.put("sign", SignUtils.getSign(map, GlobalUtils.getPrivateKey()));
        map.put("reqData", JSON.toJSONString(paramsMap));
        return requestPostSync(baseUrl, map);
    }

    /**
     * Disconnects whatever connection is currently in the shared field, doing so on a newly
     * started thread rather than the caller's.
     */
    public static void closeAll(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (urlConn != null) {
                    urlConn.disconnect();
                    urlConn = null;
                }
            }
        }).start();
    }

    /**
     * Runs on the calling thread with its own connection and 30-second timeouts, with no online
     * check and no use of the shared field; errors come back as an errorObject instead of a
     * callback. On Android's main thread the network call throws, and that is caught and returned
     * as retCode -1.
     */
    public static JSONObject requestPostSync(String baseUrl, Map<String, Object> paramsMap) {
        try {
            String posStr = JSON.toJSONString(paramsMap);
            MLog.d(TAG, "Post方式请求开始，url--->" + baseUrl);
            MLog.d(TAG, posStr);
            byte[] data = posStr.getBytes();
            URL url = new URL(baseUrl);
            HttpURLConnection mUrlConn = (HttpURLConnection) url.openConnection();
            mUrlConn.setConnectTimeout(30 * 1000);
            mUrlConn.setReadTimeout(30 * 1000);
            mUrlConn.setDoOutput(true);
            mUrlConn.setDoInput(true);
            mUrlConn.setUseCaches(false);
            mUrlConn.setRequestMethod("POST");
            mUrlConn.setInstanceFollowRedirects(true);
            mUrlConn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            mUrlConn.connect();
            DataOutputStream out = new DataOutputStream(mUrlConn.getOutputStream());
            out.write(data);
            out.flush();
            out.close();
            int code = mUrlConn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String resStr = getStringByInputStream(mUrlConn.getInputStream());
                JSONObject result = JSON.parseObject(resStr);
                // A reply that parses to null becomes retCode -1 with a fixed no-data message.
                return result != null ? result : errorObject("-1", "无返回数据");
            } else {
                return errorObject(String.valueOf(code), mUrlConn.getResponseMessage());
            }
        } catch (Exception e) {
            return errorObject("-1", e.getMessage());
        }
    }

    // Built field by field so quotes in the message cannot break the JSON
    private static JSONObject errorObject(String retCode, String retInfo) {
        // Ordered object, so retCode serializes before retInfo.
        JSONObject error = new JSONObject(true);
        // String.valueOf turns a null argument into the text null; for example, an exception with
        // no message yields retInfo "null".
        error.put("retCode", String.valueOf(retCode));
        error.put("retInfo", String.valueOf(retInfo));
        return error;
    }

    /**
     * Reads the stream fully in 8 KB chunks and decodes it as UTF-8. On an IOException it returns
     * an empty string instead of throwing, so callers see an empty body.
     */
    private static String getStringByInputStream(InputStream inputStream) {
        byte[] resbuf = new byte[8 * 1024];
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        ByteArrayOutputStream bytearrayOutputStream = new ByteArrayOutputStream();
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(bytearrayOutputStream);
        int len = 0;
        try {
            // The loop ends when read returns -1 at end of stream.
            while ((len = bufferedInputStream.read(resbuf)) > 0) {
                bufferedOutputStream.write(resbuf, 0, len);
            }
            // The flush pushes buffered bytes into the byte array before it is copied.
            bufferedOutputStream.flush();
            byte[] resData = bytearrayOutputStream.toByteArray();
            return new String(resData, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Closing the buffered wrapper also closes the connection's input stream.
                bufferedInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * With a null listener the result is dropped; otherwise delivery is posted to the main thread.
     */
    private static void onSuccess(final IResultListener listener, final String resp) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(resp);
                }
            });
        }
    }

    /**
     * Serializes the retCode/retInfo map to a JSON string for the listener; the offline case, for
     * instance, yields an object whose retCode is -2.
     */
    private static void onError(final IResultListener listener, final Map<String, String> resp) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(JSON.toJSONString(resp));
                }
            });
        }
    }

    /**
     * Skips delivery when LifefulUtil.destroy returns true for the generator; the check runs on
     * the worker thread, before anything is posted.
     */
    private static void onSuccess(final LifefulGenerator<IResultListener> lifefulGenerator, final String resp) {
        if (LifefulUtil.destroy(lifefulGenerator)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is fetched from the generator when the posted task runs, not when
                // it is queued.
                lifefulGenerator.getCallback().onComplete(resp);
            }
        });
    }

    /**
     * Same guard as the generator onSuccess; resp is already a JSON string from errorObject.
     */
    private static void onError(final LifefulGenerator<IResultListener> lifefulGenerator, final String resp) {
        if (LifefulUtil.destroy(lifefulGenerator)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                lifefulGenerator.getCallback().onError(resp);
            }
        });
    }

    /**
     * Removes every pending callback on the shared main handler, so queued results of all requests
     * in flight are dropped, not only one caller's.
     */
    public static void release() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a new map on each call; nonceStr and timestamp are regenerated for every request.
     */
    public static Map<String, Object> getCommomParamMap() {
        Map<String, Object> commonParamsMap = new HashMap();
        commonParamsMap.put("appId", GlobalUtils.getAppId());
        commonParamsMap.put("nonceStr", GlobalUtils.getUUID());
        commonParamsMap.put("timestamp", getDateTime(""));
        commonParamsMap.put("version", GlobalUtils.getVersion());
        return commonParamsMap;
    }

    /**
     * openId and userId both take GlobalUtils.getUserId(). These keys are merged into reqData, so
     * a caller's own key of the same name is overwritten.
     */
    public static Map<String, Object> getHeaderParams() {
        Map<String, Object> headerParamsMap = new HashMap();
        headerParamsMap.put("openId", GlobalUtils.getUserId());
        headerParamsMap.put("userId", GlobalUtils.getUserId());
        headerParamsMap.put("deviceId", GlobalUtils.getDeviceId());
        headerParamsMap.put("phoneModel", Build.MODEL);
        headerParamsMap.put("phoneBrand", Build.BRAND);
        return headerParamsMap;
    }

    /**
     * A null or empty pattern falls back to yyyy-MM-dd HH:mm:ss; the time is formatted in the
     * device's default time zone with the Chinese locale.
     */
    private static String getDateTime(String mediaType) {
        String resultStr = "";
        if (TextUtils.isEmpty(mediaType)) {
            mediaType = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(mediaType, Locale.CHINA);
        Date curDate = new Date();
        resultStr = formatter.format(curDate);
        return resultStr;
    }
}
