/*
 * Builds a payment page URL and renders it as a QR bitmap, emitted as the single item of an
 * Observable. The host is chosen by the debug flag and passed through GlobalUtils.serverOr. The
 * path template is then appended and filled with order id, token, app id, auto and payscene, in
 * that order.
 */
package com.health.aisportcoach.observables;

import android.graphics.Bitmap;

import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.ZXUtils;
import com.orhanobut.logger.Logger;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class ProducePayQrImageSub implements ObservableOnSubscribe<Bitmap> {

    /**
     * A template passed to the five-argument constructor fills its %s slots in this same order.
     */
    private String payUrl = "web-apps/sports-coach-pay/?orderId=%s&token=%s&appId=%s&auto=%s&payscene=%s";
    private String orderId;
    private String token;
    private String auto;
    private String payscene;

    /**
     * auto and payscene stay null here, so String.format writes the text "null" into their slots.
     */
    public ProducePayQrImageSub(String orderId, String token) {
        this.orderId = orderId;
        this.token = token;
    }

    public ProducePayQrImageSub(String orderId, String token, String payUrl, String auto, String payscene) {
        this.orderId = orderId;
        this.token = token;
        this.payUrl = payUrl;
        this.auto = auto;
        this.payscene = payscene;
    }

    @Override
    public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<Bitmap> emitter) throws Exception {

        // Failures go to onError instead of escaping subscribe, such as a template with more than
        // five %s slots throwing MissingFormatArgumentException.
        try {
            String pay_url = GlobalUtils.serverOr(GlobalUtils.isDebug() ? "https://apps.test.sportcoach.example/" :
                    "https://apps.sportcoach.example/") + payUrl;
            String finalurlStr = String.format(pay_url, orderId, token,
                    GlobalUtils.getAppId(), auto, payscene);
            Logger.d(finalurlStr);
            Bitmap result = ZXUtils.createDefaultQrImage(finalurlStr);
            emitter.onNext(result);
            emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(e);
            e.printStackTrace();
        }
    }
}
