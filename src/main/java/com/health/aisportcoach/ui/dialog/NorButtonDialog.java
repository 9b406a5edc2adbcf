/*
 * Builds a one- or two-button choice dialog from a title, an optional subtitle and texts for the
 * up and down buttons. Each setDialogInfo overload overwrites all stored state and then calls
 * setViewText. The overloads that take fewer arguments reset the rest: the listener to null,
 * cancelability to true, and subtitle and up text to null. initView binds the views and calls
 * setViewText as well. A click dismisses the dialog first and then calls the matching
 * OnNorButtonClickListener method.
 */
package com.health.aisportcoach.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseDialog;
import com.health.aisportcoach.util.DisplayUtils;
import com.health.aisportcoach.widgets.FocusScaleCardView;

/**
 * @des: 选择dialog
 */
public class NorButtonDialog extends BaseDialog implements View.OnClickListener {

    // 标题
    private String title;
    // 副标题
    private String subtitle;
    // 上按钮文字
    private String upText;
    // 下按钮文字
    private String downText;
    // 事件回调
    private OnNorButtonClickListener onNorButtonClickListener;
    // 是否是单按钮
    private boolean isOneButton = false;
    // 是否可以取消
    private boolean isCanBack = true;

    private TextView tvTitle;
    private TextView tvSubtitle;
    private TextView tvUp;
    private TextView tvDown;

    private RelativeLayout norRoot;
    private FocusScaleCardView fscvUp;
    private FocusScaleCardView fscvDown;

    public NorButtonDialog(Context context) {
        super(context);
    }

    /**
     * Two-button form with a listener. Back cancels the dialog.
     */
    public void setDialogInfo(String title, String subtitle, String upText, String downText, OnNorButtonClickListener onNorButtonClickListener) {
        this.title = title;
        this.subtitle = subtitle;
        this.upText = upText;
        this.downText = downText;
        this.onNorButtonClickListener = onNorButtonClickListener;
        this.isOneButton = false;
        this.isCanBack = true;
        setViewText();
    }


    /**
     * Same as the first overload, except that passing false for isCanBack keeps back from closing
     * the dialog.
     */
    public void setDialogInfo(String title, String subtitle, String upText, String downText, boolean isCanBack, OnNorButtonClickListener onNorButtonClickListener) {
        this.title = title;
        this.subtitle = subtitle;
        this.upText = upText;
        this.downText = downText;
        this.onNorButtonClickListener = onNorButtonClickListener;
        this.isOneButton = false;
        this.isCanBack = isCanBack;
        setViewText();
    }

    /**
     * Two-button form that clears any listener set earlier. setOnNorButtonClickListener has to be
     * called after it for clicks to be reported.
     */
    public void setDialogInfo(String title, String subtitle, String upText, String downText) {
        this.title = title;
        this.subtitle = subtitle;
        this.upText = upText;
        this.downText = downText;
        this.onNorButtonClickListener = null;
        this.isOneButton = false;
        this.isCanBack = true;
        setViewText();
    }

    /**
     * Single-button form. Subtitle and up text become null, so setViewText hides the up card and
     * uses the 350 height. With a null subtitle, the subtitle view keeps whatever text it already
     * had.
     */
    public void setDialogInfo(String title, String downText) {
        this.title = title;
        this.subtitle = null;
        this.upText = null;
        this.downText = downText;
        this.onNorButtonClickListener = null;
        this.isOneButton = true;
        this.isCanBack = true;
        setViewText();
    }

    /**
     * Single-button form that also chooses whether back may close the dialog.
     */
    public void setDialogInfo(String title, String downText, boolean isCanBack) {
        this.title = title;
        this.subtitle = null;
        this.upText = null;
        this.downText = downText;
        this.onNorButtonClickListener = null;
        this.isOneButton = true;
        this.isCanBack = isCanBack;
        setViewText();
    }

    /**
     * Changes only the down label on screen and leaves the stored downText as it is. Any later
     * setViewText call, including one from a setDialogInfo overload, restores the stored text.
     */
    public void upDateDownText(String downText) {
        if (tvDown != null) {
            tvDown.setText(downText);
        }
    }

    public void setOnNorButtonClickListener(OnNorButtonClickListener onNorButtonClickListener) {
        this.onNorButtonClickListener = onNorButtonClickListener;
    }

    @Override
    public void initView(View view) {
        norRoot = view.findViewById(R.id.nor_root);
        fscvUp = view.findViewById(R.id.fscv_button_up);
        fscvDown = view.findViewById(R.id.fscv_button_down);
        fscvUp.setOnClickListener(this);
        fscvDown.setOnClickListener(this);

        tvTitle = view.findViewById(R.id.tv_title);
        tvSubtitle = view.findViewById(R.id.tv_subtitle);

        tvUp = view.findViewById(R.id.tv_up);
        tvDown = view.findViewById(R.id.tv_down);

        setViewText();
    }

    /**
     * 设置text
     */
    public void setViewText() {
        // Cancelability is applied again on every call, so the last overload used decides whether
        // back closes the dialog. Only norRoot is null-checked below, so the title and button
        // views must already be bound whenever non-empty text is applied.
        this.setCancelable(isCanBack);
        // 判断是否是单按钮
        if (norRoot != null) {
            ViewGroup.LayoutParams layoutParams = norRoot.getLayoutParams();
            // Single-button mode uses a 350 design-px root height and two-button mode uses 513.
            // DisplayUtils converts the value and writes it into the existing layout params.
            if (isOneButton) {
                if (layoutParams != null) {
                    layoutParams.height = DisplayUtils.getDimensionPxFromPxValue(350);
                }
            } else {
                if (layoutParams != null) {
                    layoutParams.height = DisplayUtils.getDimensionPxFromPxValue(513);
                }
            }
        }

        // 判断是否有标题
        if (!TextUtils.isEmpty(title)) {
            // An empty title or subtitle leaves the view's previous text, so switching to an empty
            // string does not clear text shown before.
            tvTitle.setText(title);
        }
        // 判断是否有副标题
        if (!TextUtils.isEmpty(subtitle)) {
            tvSubtitle.setText(subtitle);
        }
        // 有上按钮
        if (!TextUtils.isEmpty(upText)) {
            tvUp.setText(upText);
            fscvUp.setVisibility(View.VISIBLE);
        } else { // 无上按钮
            // GONE also takes the up card out of the layout, which is how single-button mode
            // leaves only the down card.
            fscvUp.setVisibility(View.GONE);
        }
        // 设置按钮文案
        if (!TextUtils.isEmpty(downText)) {
            tvDown.setText(downText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fscv_button_up:
                // Dismiss runs before the callback, so a listener that reuses this dialog with new
                // info does so after it has closed. With no listener, a click only closes the
                // dialog.
                this.dismiss();
                if (onNorButtonClickListener != null) {
                    onNorButtonClickListener.onUpButtonClick();
                }
                break;
            case R.id.fscv_button_down:
                this.dismiss();
                if (onNorButtonClickListener != null) {
                    onNorButtonClickListener.onDownButtonClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_nor_button;
    }

    /**
     * 事件回调
     */
    public interface OnNorButtonClickListener {
        /**
         * 上按钮点击回调
         */
        void onUpButtonClick();

        /**
         * 下按钮点击回调
         */
        void onDownButtonClick();

    }
}
