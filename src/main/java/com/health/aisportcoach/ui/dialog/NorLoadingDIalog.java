/*
 * Shows download progress as a progress bar plus a "完成N%" label, updated through setProgress.
 * Closing the dialog in any way that goes through dismiss also tells the SDK to stop the download.
 */
package com.health.aisportcoach.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.health.HealthSportCoachSdk;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseDialog;

/**
 * @desc : 通用下载提示框
 */
public class NorLoadingDIalog extends BaseDialog {

    public NorLoadingDIalog(Context context) {
        super(context);
    }

    private ProgressBar pbLoadingSchedule;
    private TextView tvPercentage;

    @Override
    public void initView(View view) {
        tvPercentage = view.findViewById(R.id.tv_percentage);
        pbLoadingSchedule = view.findViewById(R.id.pb_loading_schedule);
    }

    public void setProgress(int progress) {
        // Both views are null-checked, so setProgress called before initView has found them
        // updates nothing. For example, progress 45 gives the label "完成45%".
        if (pbLoadingSchedule != null) {
            pbLoadingSchedule.setProgress(progress);
        }
        if (tvPercentage != null) {
            tvPercentage.setText("完成" + progress + "%");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the dialog closes, so cancelling the dialog and stopping the download happen
        // together.
        HealthSportCoachSdk.getInstance().stopDownLoad();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_nor_loading;
    }
}
