/*
 * Binds one achievement level to the item_achievement_gain row. It loads the level's image, shows
 * the level name and description, and renders progress twice: as a "done/needed" text and as a
 * percentage on a progress bar.
 */
package com.health.aisportcoach.ui.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.health.aisportcoach.R;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.speedchallenge.SpeedChallengeAchievementDetailBean;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;

public class AchievementGainItemViewHolder extends BaseViewHolder {
    public AchievementGainItemViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public AchievementGainItemViewHolder(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.item_achievement_gain, null));
    }

    @Override
    public void bindData(Object object, int position) {
        if (object instanceof SpeedChallengeAchievementDetailBean) {
            SpeedChallengeAchievementDetailBean bean = (SpeedChallengeAchievementDetailBean) object;
            // An empty URL skips loading, so the ImageView keeps whatever image it already shows.
            if (!TextUtils.isEmpty(bean.imageUrl)) {
                ImageLoadHelper.loadImage((ImageView) getView(R.id.iv_achievement), bean.imageUrl);

            }
            setText(R.id.tv_achievement, bean.achievementLevelName);
            setText(R.id.tv_desc, bean.description);
            setText(R.id.tv_pb, String.format("%d/%d", bean.completeNumber, bean.needCompleteNumber));

            ProgressBar progressBar = (ProgressBar) getView(R.id.pb_bar);

            // Float math keeps the fraction until the final cast. For example, 3 of 4 gives 300/4
            // = 75.0, set as 75, and 1 of 3 gives 33.33, truncated to 33.
            float progress = (float) bean.completeNumber * 100 / (float) bean.needCompleteNumber;

            progressBar.setProgress((int) progress);
        }
    }
}
