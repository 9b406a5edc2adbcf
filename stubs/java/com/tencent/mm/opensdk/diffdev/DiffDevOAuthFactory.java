// Stand-in for WeChat OpenSDK's scan-to-login (DiffDevOAuthFactory; the served class of this name is left out of the
// build): a sign-in service that can't be had here. auth shows a QR of the auth request, off the UI thread as the
// service does; nobody scans it: a scan and its login code reach the listeners only when a caller drives them.
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiffDevOAuthFactory {
    private static final IDiffDevOAuth OAUTH = new StandIn();

    public static IDiffDevOAuth getDiffDevOAuth() {
        return OAUTH;
    }

    static class StandIn implements IDiffDevOAuth {
        private final List<OAuthListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public boolean auth(String appId, String scope, String nonceStr, String timestamp, String signature, OAuthListener l) {
            addListener(l);
            String request = "wechat-auth:?appid=" + appId + "&scope=" + scope + "&noncestr=" + nonceStr
                    + "&timestamp=" + timestamp + "&signature=" + signature;
            new Thread(() -> {
                byte[] png = qr(request);
                for (OAuthListener x : listeners) {
                    x.onAuthGotQrcode(request, png);
                }
            }).start();
            return true;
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
