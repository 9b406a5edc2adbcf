/*
 * Shows a loading dialog while a plan is being generated; initView makes it non-cancelable, so it
 * closes only through dismiss.
 */
package com.health.aisportcoach.ui.dialog;

import android.content.Context;
import android.view.View;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseDialog;

/**
 * @desc :生成计划中的loadingdlg
 */
public class SmallPlanLoadingDialog extends BaseDialog {

    public SmallPlanLoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void initView(View view) {
        // With cancelable off, the back key cannot close the dialog.
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_small_plan_loading;
    }
}
