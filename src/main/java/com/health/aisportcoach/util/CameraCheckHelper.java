/*
 * Decides whether an AI course may use the camera and reports the answer as one Integer to the
 * caller's Observer. With no camera it shows a dialog and emits when the user chooses. In an
 * Activity it requests the CAMERA permission through CheckPermissonSub. From any other context it
 * reads the current system permission state. The dialog's button texts can be replaced before
 * checkCamera is called.
 */
package com.health.aisportcoach.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.observables.CheckPermissonSub;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

/**
 * Checks for a usable camera before an AI course. Emits 0 when a camera is there and the
 * permission is granted, 1 when the permission is refused or the no-camera dialog is closed or
 * its first button is chosen, 2 when its second button (go to the mall) is chosen.
 */
public class CameraCheckHelper {
    /**
     * Request code passed with the camera permission request made through CheckPermissonSub.
     */
    private static final int REQUEST_CODE_CAMERA = 201;
    private Context mContext;
    private String firstBtnText = "取消";
    private String secondBtnText = "前往商城购买";

    public CameraCheckHelper(Context context) {
        mContext = context;
    }

    /**
     * Takes effect only if called before checkCamera, because the texts are read when the
     * no-camera dialog is built.
     */
    public void setDialogBtnText(String firstBtnText, String secondBtnText) {
        this.firstBtnText = firstBtnText;
        this.secondBtnText = secondBtnText;
    }

    public void checkCamera(Observer<Integer> observer) {
        Observable<Integer> result;
        // The camera count is checked first, so with no camera no permission check runs at all.
        if (Camera.getNumberOfCameras() <= 0) {
            // The dialog is built only when this Observable is subscribed, which checkCamera does
            // straight away.
            result = Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) {
                    showNoCameraDialog(emitter);
                }
            });
        } else if (mContext instanceof Activity) {
            // Any emitted value maps to 0 and any error becomes 1, so the observer receives 0 or 1
            // and never onError on this path.
            result = Observable.create(new CheckPermissonSub((Activity) mContext, REQUEST_CODE_CAMERA, Manifest.permission.CAMERA))
                    .map(granted -> 0)
                    .onErrorReturnItem(1);
        } else {
            // Without an Activity no request can be shown, so the current grant decides at once: 0
            // if granted, otherwise 1.
            result = Observable.just(GlobalUtils.hasSysCameraPermisson() ? 0 : 1);
        }
        result.subscribe(observer);
    }

    private void showNoCameraDialog(final ObservableEmitter<Integer> emitter) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_complete);
        dialog.setCanceledOnTouchOutside(true);
        View root = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_camera, null);
        dialog.setContentView(root);
        TextView tvCancel = root.findViewById(R.id.tv_cancel);
        TextView tvBuy = root.findViewById(R.id.tv_buy);
        tvCancel.setText(firstBtnText);
        tvBuy.setText(secondBtnText);
        tvCancel.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                // dismiss does not fire the cancel listener, so each button path emits exactly
                // once.
                dialog.dismiss();
                emitter.onNext(1);
                emitter.onComplete();
            }
        });
        tvBuy.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                dialog.dismiss();
                emitter.onNext(2);
                emitter.onComplete();
            }
        });
        // Closing the dialog without a choice is a dismissal, as the first button.
        dialog.setOnCancelListener(d -> {
            emitter.onNext(1);
            emitter.onComplete();
        });
        Window window = dialog.getWindow();
        // The size is given in design pixels for a 1920 px wide screen and scaled to the real
        // width. For example, 1264 becomes 843 on a 1280 px wide screen (1264 × 1280 / 1920 =
        // 842.7).
        window.getAttributes().width = DisplayUtils.getDimensionPxFromPxValue(1264);
        window.getAttributes().height = DisplayUtils.getDimensionPxFromPxValue(800);
        dialog.show();
    }
}
