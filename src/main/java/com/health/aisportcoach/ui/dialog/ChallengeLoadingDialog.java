/*
 * Shows download progress as a bar and a percentage label. Closing the dialog by any path also
 * tells the SDK to stop the download.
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
 * @des: 下载进度Dialog
 */
public class ChallengeLoadingDialog extends BaseDialog {

    // 下载提示语
    private TextView tvLoading;
    // 百分比
    private TextView tvPercentage;
    // 进度
    private ProgressBar pbLoadingSchedule;

    public ChallengeLoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void initView(View view) {
        tvLoading = view.findViewById(R.id.tv_loading);
        tvPercentage = view.findViewById(R.id.tv_percentage);
        pbLoadingSchedule = view.findViewById(R.id.pb_loading_schedule);
    }

    /**
     * 设置当前进度
     *
     * @param progress 进度百分比
     */
    public void setProgress(int progress) {
        // The null checks let setProgress run before initView without failing. For example, a
        // progress of 42 sets the bar to 42 and the label to "完成42%".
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
        // Every dismiss calls stopDownLoad after the window closes, whether the user closed the
        // dialog or code closed it when the download finished.
        HealthSportCoachSdk.getInstance().stopDownLoad();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_loading;
    }
}
