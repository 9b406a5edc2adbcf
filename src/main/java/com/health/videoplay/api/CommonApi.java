/*
 * Image-upload helpers. getQiniuToken asks the gateway for an upload token. uploadFile compresses
 * an image on an IO thread and uploads it through the Qiniu UploadManager under a random key. It
 * then hands the server's JSON reply, tagged with the scope, to the listener. The token used by
 * uploadFile is passed in by the caller. The failures uploadFile detects are reported through
 * uploadFailed as JSON with retCode "-2".
 */
package com.health.videoplay.api;

import com.alibaba.fastjson.JSON;
import com.health.videoplay.util.BitmapUtils;
import com.health.videoplay.util.GlobalUtils;
import com.health.videoplay.util.HttpUtils;
import com.health.videoplay.util.IResultListener;
import com.health.videoplay.util.StringUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 上传图片
 */
public class CommonApi {

    /**
     * Path appended to the selected gateway base address.
     */
    public static final String API_QINIU_TOKEN = "common/upload/token.do";

    private static final String API_PRE_ADDRESS_BOX_TEST = "https://api.test.health-service.example/ego-gw/";
    private static final String API_PRE_ADDRESS = "https://api.health-service.example/ego-gw/";

    /**
     * 获取七牛云token
     *
     * @param scope bucket空间
     * @param listener
     */
    public static void getQiniuToken(int scope, IResultListener listener) {


        // The scope is the only request parameter sent.
        Map<String, Object> _params = new HashMap<String, Object>();
        _params.put("scope", scope);

        StringBuffer sb = new StringBuffer();
        // The base address depends on the debug flag and passes through serverOr before the token
        // path is appended.
        if(GlobalUtils.isDebug()){
            sb.append(GlobalUtils.serverOr(API_PRE_ADDRESS_BOX_TEST)).append(API_QINIU_TOKEN);
        }else{
            sb.append(GlobalUtils.serverOr(API_PRE_ADDRESS)).append(API_QINIU_TOKEN);
        }

        HttpUtils.requestPostAsync(sb.toString(), _params, listener);
    }

    /**
     * 上传图片
     *
     * @param token
     * @param scope
     * @param sFile
     * @param listener
     */
    public static void uploadFile(final String token, final int scope, final File sFile,
                                  final IResultListener listener) {

        // concatMap wraps the single file. Compression and key creation run on the IO scheduler,
        // and the map carrying the compressed file, key and token reaches onNext on the main
        // thread.
        Observable.just(sFile).concatMap(new Func1<File, Observable<Map<String, Object>>>() {
            @Override
            public Observable<Map<String, Object>> call(File file) {

                /*
                 * 压缩图片到目标大小
                 */
                File newFile = BitmapUtils.compressImageToTargetSize(sFile, 300);

                // A fresh UUID under a fixed prefix gives each upload its own key.
                String key = "images/1/" + StringUtils.getUUID();

                Map<String, Object> result = new HashMap<String, Object>();
                result.put("key", key);
                result.put("file", newFile);
                result.put("token", token);

                return Observable.just(result);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Map<String, Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Exceptions from compression or from reading the map end up here and become
                    // the standard failure JSON.
                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        uploadFailed(listener);
                    }

                    @Override
                    public void onNext(Map<String, Object> map) {
                        File newFile = (File) map.get("file");
                        String token = map.get("token").toString();
                        String key = map.get("key").toString();

                        // A new UploadManager per upload. Its completion callback, not this
                        // subscriber, reports the outcome.
                        final UploadManager uploadManager = new UploadManager();

                        uploadManager.put(newFile, key, token, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                try {
                                    //res包含hash、key等信息，具体字段取决于上传策略的设置
                                    if (res != null) {
                                        // Adds the scope to the reply so the listener receives it
                                        // alongside the fields the upload returned.
                                        res.put("scope", scope);
                                    } else {
                                        // A null reply counts as a failed upload.
                                        uploadFailed(listener);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    uploadFailed(listener);
                                    return;
                                }
                                // Success is delivered as the reply's JSON text, including the
                                // added scope.
                                if (listener != null) {
                                    listener.onComplete(res.toString());
                                }
                            }
                        }, null);
                    }
                });
    }

    /**
     * Builds {"retCode":"-2","retInfo":...} with fastjson; nothing is reported when the listener
     * is null.
     */
    private static void uploadFailed(IResultListener listener) {
        if (listener != null) {
            Map<String, String> r = new HashMap<String, String>();
            r.put("retCode", "-2");
            r.put("retInfo", "图片上传失败");
            listener.onError(JSON.toJSONString(r));
        }
    }
}
