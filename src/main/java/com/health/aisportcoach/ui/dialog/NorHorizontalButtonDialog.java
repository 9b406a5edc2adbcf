/*
 * Shows a dialog with a title, an optional subtitle and one or two side-by-side buttons, and
 * reports which button was pressed. Callers store the texts, the listener, the focus choice and
 * the back-key flag through one of the setDialogInfo overloads. Each overload pushes those values
 * into the views through setText. initView finds the views, wires the click handlers and applies
 * the stored values again. Either button click notifies the optional listener and then dismisses
 * the dialog. When back is disallowed, onKey consumes the back key so the dialog stays open.
 */
package com.health.aisportcoach.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseDialog;
import com.health.aisportcoach.util.ViewDelegateUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @desc : 两边按钮一样的对话框
 */
public class NorHorizontalButtonDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnKeyListener {

    private Button btnLeft;
    private Button btnRight;
    private String title;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private String subTitle;
    private String leftBtnText;
    private String rightBtnText;
    private OnButtonClickListener onButtonClickListener;
    /**
     * Holds a FocusButton value; any other number leaves focus where the layout puts it.
     */
    private @FocusButton
    int focusButton;

    private boolean isCanBack = true;   //是否可以按返回键退出（默认可以）

    public NorHorizontalButtonDialog(Context context) {
        super(context);
    }

    /**
     * 设置显示文字信息 默认可返回
     *
     * @param title              主扬述
     * @param subTitle           副扬述
     * @param leftBtnText        左按钮
     * @param rightBtnText       右按钮
     * @param onButtonClickListener
     * @param focusButton        默认聚焦
     */
    public void setDialogInfo(String title, String subTitle, String leftBtnText, String rightBtnText,
                              OnButtonClickListener onButtonClickListener, int focusButton) {
        // This overload always turns back-key dismissal on again, whatever an earlier call set.
        this.title = title;
        this.subTitle = subTitle;
        this.leftBtnText = leftBtnText;
        this.rightBtnText = rightBtnText;
        this.onButtonClickListener = onButtonClickListener;
        this.focusButton = focusButton;
        this.isCanBack = true;
        setText();
    }

    /**
     * 设置显示文字信息
     *
     * @param title              主扬述
     * @param subTitle           副扬述
     * @param leftBtnText        左按钮
     * @param rightBtnText       右按钮
     * @param onButtonClickListener
     * @param focusButton        默认聚焦
     * @param isCanBack          是否可以按返回键退出
     */
    public void setDialogInfo(String title, String subTitle, String leftBtnText, String rightBtnText,
                              OnButtonClickListener onButtonClickListener, int focusButton, boolean isCanBack) {
        this.title = title;
        this.subTitle = subTitle;
        this.leftBtnText = leftBtnText;
        this.rightBtnText = rightBtnText;
        this.onButtonClickListener = onButtonClickListener;
        this.focusButton = focusButton;
        this.isCanBack = isCanBack;
        setText();
    }

    /**
     * Single-button form: the null subtitle and the null right text make setText hide both views,
     * and focus goes to the left button.
     */
    public void setDialogInfo(String title, String leftBtnText, OnButtonClickListener onButtonClickListener, boolean isCanBack) {
        this.title = title;
        this.subTitle = null;
        this.leftBtnText = leftBtnText;
        this.rightBtnText = null;
        this.onButtonClickListener = onButtonClickListener;
        this.focusButton = FocusButton.LEFT;
        this.isCanBack = isCanBack;
        setText();
    }

    @Override
    public void initView(View view) {
        // The key listener is attached only when back is disallowed at this point; onKey checks
        // isCanBack again on each key.
        if (!isCanBack) {
            setOnKeyListener(this);
        }
        btnLeft = view.findViewById(R.id.btn_left);
        btnRight = view.findViewById(R.id.btn_right);
        tvTitle = view.findViewById(R.id.tv_title);
        tvSubTitle = view.findViewById(R.id.tv_subtitle);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        ViewDelegateUtils.fontChange(btnLeft, btnLeft);
        ViewDelegateUtils.fontChange(btnRight, btnRight);
        setText();
        // Focus is requested here and again at the end of setText, so the chosen button ends up
        // focused whichever of the two runs last.
        switch (focusButton) {
            case FocusButton.LEFT:
                btnLeft.requestFocus();
                break;
            case FocusButton.RIGHT:
                btnRight.requestFocus();
                break;
        }
    }

    public void setText() {
        // An empty title or left text leaves whatever text the view already shows, while an empty
        // subtitle or right text hides that view.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(subTitle)) {
            tvSubTitle.setVisibility(View.VISIBLE);
            tvSubTitle.setText(subTitle);
        } else {
            tvSubTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(leftBtnText)) {
            btnLeft.setText(leftBtnText);
        }
        // With no right text the right button is GONE, so the dialog shows only the left button;
        // for example, the single-button setDialogInfo overload takes this path.
        if (!TextUtils.isEmpty(rightBtnText)) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(rightBtnText);
        } else {
            btnRight.setVisibility(View.GONE);
        }

        switch (focusButton) {
            case FocusButton.LEFT:
                btnLeft.requestFocus();
                break;
            case FocusButton.RIGHT:
                btnRight.requestFocus();
                break;
        }
    }

    //按钮点击后回调并关闭对话框
    @Override
    public void onClick(View v) {
        // A missing listener is allowed; the dialog is dismissed after either button whether or
        // not a listener was set.
        switch (v.getId()) {
            case R.id.btn_left:
                if (onButtonClickListener != null) {
                    onButtonClickListener.onLeftClick();
                }
                dismiss();
                break;
            case R.id.btn_right:
                if (onButtonClickListener != null) {
                    onButtonClickListener.onRightClick();
                }
                dismiss();
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // When back is not allowed, swallows only the back key press, so the dialog cannot be
        // dismissed with back; every other key goes on to normal handling. (initView runs inside
        // the super constructor, before isCanBack gets its initial value, so the listener is always
        // attached and isCanBack is checked here.)
        if (!isCanBack && (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        } else {
            return false; //默认返回 false
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_nor_horizontal_button;
    }

    /**
     * Source-only retention: the annotation is gone after compiling, and LEFT (0) and RIGHT (1)
     * are plain int constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FocusButton {
        int LEFT = 0;
        int RIGHT = 1;
    }

    public interface OnButtonClickListener {
        void onLeftClick();

        void onRightClick();
    }
}
