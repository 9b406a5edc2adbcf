/*
 * Base dialog that, while it is being constructed, wraps the subclass layout in a non-clipping
 * frame and sizes its window to the full screen. Subclasses supply getLayoutId and initView, and
 * the left/right button listener is stored for them to call.
 */
package com.health.aisportcoach.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.health.aisportcoach.R;
import com.health.aisportcoach.util.DisplayUtils;

public abstract class BaseDialog extends Dialog {
    protected OnButtonClickListener onButtonClickListener;

    public BaseDialog(@NonNull Context context) {
        this(context, R.style.dialog_complete);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // initConfig calls the abstract getLayoutId and initView from the constructor, before
        // subclass field initializers have run, so those methods must not rely on subclass fields.
        initConfig();
    }

    private void initConfig() {
        // Touching outside does not close it, but the back key does.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // Must come before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout flContent = new FrameLayout(getContext());
        setContentView(flContent);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated against the frame without attaching so the layout's own params are kept, then
        // added once initView has set it up.
        View containerView = inflater.inflate(getLayoutId(), flContent, false);
        initView(containerView);
        flContent.addView(containerView);
        flContent.setClipChildren(false); //子视图超出部分不裁剪
        flContent.setClipToPadding(false);

        handleConfigWindow();
    }

    private void handleConfigWindow() {
        Window dialogWindow = this.getWindow();
        // The window takes the full screen size reported by DisplayUtils.
        dialogWindow.setLayout(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    public interface OnButtonClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }
}
