/*
 * Shows one earned-achievement tile with its image and name. A click opens a dialog listing the
 * achievement's level details from achievementLevelInfoVOList.
 */
package com.health.aisportcoach.ui.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.speedchallenge.SpeedChallengeMyAchievementBean;
import com.health.aisportcoach.util.DialogUtils;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;

public class MyAchievementItemViewHolder extends BaseViewHolder {
    public MyAchievementItemViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public MyAchievementItemViewHolder(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.item_speed_challenge_achievement, null));
    }

    @Override
    public void bindData(Object object, int position) {
        if (object instanceof SpeedChallengeMyAchievementBean) {
            final SpeedChallengeMyAchievementBean item = (SpeedChallengeMyAchievementBean) object;

            // The ImageView is only looked up and loaded when the URL is non-empty; otherwise it
            // keeps any earlier image.
            if (!TextUtils.isEmpty(item.imageUrl)) {
                ImageView achievementImage = (ImageView) getView(R.id.iv_achievement_image);
                ImageLoadHelper.loadImage(achievementImage, item.imageUrl);
            }

            setText(R.id.tv_achievement_name, item.achievementName);

            // The listener is replaced on each bind and captures the final item, so the dialog
            // shows the levels of the tile last bound.
            convertView.setOnClickListener(new BaseClickFocusLisenter() {
                @Override
                public void onFocusClick(View v) {
                    // The dialog uses the context of the item view, not the context passed to the
                    // constructor.
                    DialogUtils.showAchievementDetailDialog(MyAchievementItemViewHolder.this.convertView.getContext(), item.achievementLevelInfoVOList);
                }

            });


        }
    }
}
