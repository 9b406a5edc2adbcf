/*
 * Shows a dialog that cannot be cancelled, with a title, a rounded image and two buttons. Each
 * button closes the dialog and then reports the press through the onButtonClickListener inherited
 * from BaseDialog: continue calls onLeftButtonClick and exit calls onRightButtonClick.
 * setDialogContent writes into the views bound in initView, so it has to run after the layout has
 * been inflated.
 */
package com.health.aisportcoach.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseDialog;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.util.DisplayUtils;

/**
 * @des: 升级AI运动教练弹出Dialog
 */
public class ADDialog extends BaseDialog {

    private TextView tvADTitle;
    private ImageView ivADImage;
    private Button btn_continue;
    private Button btn_exit;

    public ADDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView(View view) {
        // Both the back key and touches outside the dialog are disabled, so the user can only
        // leave by pressing one of the two buttons.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        tvADTitle = view.findViewById(R.id.tvADTitle);
        ivADImage = view.findViewById(R.id.ivADImage);
        btn_continue = view.findViewById(R.id.btn_continue);
        btn_exit = view.findViewById(R.id.btn_exit);

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the callback, so the dialog is already closing when the
                // listener runs. A null listener means the click only closes the dialog.
                dismiss();
                if (onButtonClickListener != null) {
                    onButtonClickListener.onLeftButtonClick();
                }
            }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onButtonClickListener != null) {
                    onButtonClickListener.onRightButtonClick();
                }
            }
        });
    }

    /**
     * 设置dialog内容
     * @param title 标题
     * @param imageUrl 图片链接
     */
    public void setDialogContent(String title, String imageUrl) {
        tvADTitle.setText(title);
        // Rounds the image corners with a radius converted from a 16 px design value by
        // DisplayUtils. The four false flags are passed to ImageLoadHelper as given.
        ImageLoadHelper.loadRoundImage(ivADImage, imageUrl, DisplayUtils.getDimensionPxFromPxValue(16), false, false, false, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ad;
    }
}
