// Stand-in for the qiniu cloud storage's uploads (UploadManager; the served class of this name is left out of the
// build): a storage service that can't be had here. put sends the file with its key and upload token to the stand-in
// server (the app's server setting, meta-data SERVER_URL), which keeps it and answers as the storage does (key, hash,
// width, height, fsize, or an error); the handler gets the answer on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.health.standin.ServerSetting;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class UploadManager {

    /**
     * options is never read, so its progress handler and cancellation signal do nothing, unlike in
     * qiniu's SDK.
     */
    public void put(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        new Thread(() -> {
            long start = System.currentTimeMillis();
            JSONObject res = null;
            String error = null;
            int status = -1;
            String url = ServerSetting.server() + "qiniu/upload";
            try {
                JSONObject body = new JSONObject().put("token", token).put("key", key)
                        .put("file", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream o = c.getOutputStream()) {
                    o.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = c.getInputStream()) {
                    JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    error = answer.optString("error", null);
                    // The HTTP status is never read: a named error becomes 401 and a failed
                    // request -1, not the server's code as qiniu reports it.
                    status = error == null ? 200 : 401;
                    res = error == null ? answer : null;
                }
            } catch (IOException | JSONException e) {
                error = e.toString();
            }
            ResponseInfo info = ResponseInfo.create(res, status, "", "", "", url, "", "", 0, System.currentTimeMillis() - start,
                    file.length(), error, null, file.length());
            JSONObject answer = res;
            new Handler(Looper.getMainLooper()).post(() -> handler.complete(key, info, answer));
        }).start();
    }
}
