/*
 * Turns a PermissionKit request for the stored permissions into an RxJava Observable of String.
 * Subscribing starts the request with the stored activity and request code. The success callback
 * pushes one empty string and completes. The failure callback ends the stream with an error naming
 * the permissions it reports, so the item is only a signal, not data to read.
 */
package com.health.aisportcoach.observables;

import android.app.Activity;

import com.health.aisportcoach.manager.permissons.OnPermissionListener;
import com.health.aisportcoach.manager.permissons.PermissionKit;
import com.health.aisportcoach.util.MLog;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Arrays;

public class CheckPermissonSub implements ObservableOnSubscribe<String> {

    private Activity mActivity;
    private int reqestCode;
    /**
     * Varargs from the constructor, kept as given and handed to PermissionKit on every subscribe.
     */
    private String[] permissions;

    public CheckPermissonSub(Activity activity, int reqestCode, String... permission) {
        this.mActivity = activity;
        this.reqestCode = reqestCode;
        permissions = permission;
    }

    @Override
    public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<String> emitter) throws Exception {
        PermissionKit.getInstance().requestPermission(mActivity, reqestCode,
                new OnPermissionListener() {
                    @Override
                    public void onSuccess(int requestCode, String... permission) {
                        MLog.d("CheckPermissonSub","onSuccess :" + Arrays.toString(permission));
                        MLog.d("WelcomeActivity","onSuccess :" + Arrays.toString(permission));
                        // onNext must come before onComplete, because once the emitter has
                        // completed it ignores any later item.
                        emitter.onNext("");
                        emitter.onComplete();
                    }

                    @Override
                    public void onFail(int requestCode, String... permission) {
                        MLog.d("CheckPermissonSub","onFail " + Arrays.toString(permission));
                        MLog.d("WelcomeActivity","onFail " + Arrays.toString(permission));
                        emitter.onError(new Throwable("onFail " + Arrays.toString(permission)));
                    }
                }, permissions);
    }
}
