// Stand-in for WeChat OpenSDK's scan-to-login (DiffDevOAuthFactory; the served class of this name is left out of the
// build): a sign-in service that can't be had here. auth shows a QR of the auth request, off the UI thread as the
// service does, then polls the stand-in server (the app's server setting, meta-data SERVER_URL) for the QR's scan, as
// the service's long poll does: once a phone has scanned and confirmed it, the listeners get the scan and the login
// code on the main thread. stopAuth or a new auth ends the poll.
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.health.standin.ServerSetting;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiffDevOAuthFactory {
    private static final IDiffDevOAuth OAUTH = new StandIn();

    public static IDiffDevOAuth getDiffDevOAuth() {
        return OAUTH;
    }

    static class StandIn implements IDiffDevOAuth {
        private final List<OAuthListener> listeners = new CopyOnWriteArrayList<>();
        private volatile String authing;

        @Override
        public boolean auth(String appId, String scope, String nonceStr, String timestamp, String signature, OAuthListener l) {
            addListener(l);
            String request = "wechat-auth:?appid=" + appId + "&scope=" + scope + "&noncestr=" + nonceStr
                    + "&timestamp=" + timestamp + "&signature=" + signature;
            authing = request;
            String server = ServerSetting.server();
            Thread t = new Thread(() -> {
                byte[] png = qr(request);
                for (OAuthListener x : listeners) {
                    // The first argument is the request text, where WeChat's SDK passes the path
                    // of the saved QR image.
                    x.onAuthGotQrcode(request, png);
                }
                while (request.equals(authing) && !server.isEmpty()) {
                    String code = scanned(server, request);
                    if (code != null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            for (OAuthListener x : listeners) {
                                // Scan and finish are told together once the code is confirmed;
                                // WeChat's SDK reports the scan first, when the phone scans,
                                // before confirmation.
                                x.onQrcodeScanned();
                                x.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, code);
                            }
                        });
                        return;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
            t.setDaemon(true);
            t.start();
            return true;
        }

        /** The service's answer to a poll for the QR: its login code once scanned and confirmed, else null. */
        private static String scanned(String server, String qr) {
            try (InputStream in = new URL(server + "wechat/qrconnect?qr=" + URLEncoder.encode(qr, "UTF-8")).openStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("resData").optString("code", null);
            } catch (IOException | JSONException e) {
                return null;
            }
        }

        private static byte[] qr(String content) {
            try {
                BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
                int[] px = new int[m.getWidth() * m.getHeight()];
                for (int i = 0; i < px.length; i++) {
                    px[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? Color.BLACK : Color.WHITE;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Bitmap.createBitmap(px, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                return out.toByteArray();
            } catch (Exception e) {
                return new byte[0];
            }
        }

        @Override
        public boolean stopAuth() {
            authing = null;
            return true;
        }

        @Override
        public void addListener(OAuthListener l) {
            listeners.add(l);
        }

        @Override
        public void removeListener(OAuthListener l) {
            listeners.remove(l);
        }

        @Override
        public void removeAllListeners() {
            listeners.clear();
        }

        @Override
        public void detach() {
            listeners.clear();
        }
    }
}
