/*
 * Resolves the device id for each subscription by reconciling a copy read through DeviceIdUtils
 * with the PREF_DEVICEID preference, and generates a new id only when both are empty. The result
 * is set in GlobalUtils and the analytics SDK, then emitted as the single item; if it is still
 * empty, the stream errors instead.
 */
package com.health.aisportcoach.observables;

import android.text.TextUtils;

import com.health.aisportcoach.util.DeviceIdUtils;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.SPUtil;
import com.health.analytics.HealthAnalyticsSdk;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class InitDeviceIdSub implements ObservableOnSubscribe<String> {

    @Override
    public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<String> emitter) throws Exception {
        String deviceId = DeviceIdUtils.readDeviceID(GlobalUtils.getContext());
        // the id kept in preferences wins; the saved file copy is kept in sync with it
        String spDeviceId = SPUtil.getString("PREF_DEVICEID", deviceId);
        if (!TextUtils.isEmpty(spDeviceId)) {
            // Example: the file holds "a1" and preferences hold "b2", so the file is rewritten to
            // "b2" and "b2" is used.
            if(!TextUtils.equals(deviceId, spDeviceId))
                DeviceIdUtils.saveDeviceID(spDeviceId, GlobalUtils.getContext());
            deviceId = spDeviceId;
        } else if (!TextUtils.isEmpty(deviceId)) {
            SPUtil.putString("PREF_DEVICEID", deviceId);
        } else {
            // Neither store gave an id, so a fresh one is written to both, and later runs take the
            // first branch.
            deviceId = DeviceIdUtils.getDeviceId(GlobalUtils.getContext());
            DeviceIdUtils.saveDeviceID(deviceId, GlobalUtils.getContext());
            SPUtil.putString("PREF_DEVICEID", deviceId);
        }
        if(!TextUtils.isEmpty(deviceId)) {
            GlobalUtils.setDeviceId(deviceId);
            HealthAnalyticsSdk.setDeviceId(deviceId);
            MLog.d("InitDeviceIdSub","deviceId = " + deviceId);
            MLog.d("WelcomeActivity","deviceId = " + deviceId);
            emitter.onNext(deviceId);
            emitter.onComplete();
        } else {
            emitter.onError(new Throwable("deivceId 生成失败"));
        }
    }

}
