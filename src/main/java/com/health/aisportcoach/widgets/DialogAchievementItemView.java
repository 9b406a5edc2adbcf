/*
 * A dialog row for one speed-challenge achievement, showing its image, level name and description,
 * its progress as a count and as a bar, and a mark that appears once it is complete. The
 * constructor inflates the layout into this view and caches the children, and setData then fills
 * them from a bean.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.health.aisportcoach.R;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.speedchallenge.SpeedChallengeAchievementDetailBean;

public class DialogAchievementItemView extends ConstraintLayout {

    private ImageView mIvAchievementImage;
    private TextView mTvAchievementName;
    private RelativeLayout mRlImage;
    private TextView mTvCompleteDesc;
    private ProgressBar mPbComplete;
    private TextView mTvProgress;
    private ImageView mIvGot;

    public DialogAchievementItemView(Context context) {
        this(context, null);
    }

    public DialogAchievementItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogAchievementItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With this view as the root, the inflated views are attached to it, so the findViewById
        // calls in initViews find them.
        LayoutInflater.from(context).inflate(R.layout.item_achievement_dialog,this);
        initViews();
    }

    private void initViews(){
        mIvAchievementImage = findViewById(R.id.iv_achievement_image);
        mTvAchievementName = findViewById(R.id.tv_achievement_name);
        mRlImage = findViewById(R.id.rl_image);
        mTvCompleteDesc = findViewById(R.id.tv_complete_desc);
        mPbComplete = findViewById(R.id.pb_complete);
        mTvProgress = findViewById(R.id.tv_progress);
        mIvGot = findViewById(R.id.iv_got);

    }



    /**
     * A null bean returns at once and leaves the previous content in place.
     */
    public void setData(SpeedChallengeAchievementDetailBean achievementDetailBean){
        if(achievementDetailBean == null){
            return;
        }
        // An empty url skips the load, and the view keeps whatever image it already showed.
        if(!TextUtils.isEmpty(achievementDetailBean.imageUrl)){
            ImageLoadHelper.loadImage(mIvAchievementImage,achievementDetailBean.imageUrl);
        }
        mTvAchievementName.setText(achievementDetailBean.achievementLevelName);
        mTvCompleteDesc.setText(achievementDetailBean.description);
        mTvProgress.setText(String.format("(%d/%d)",achievementDetailBean.completeNumber,achievementDetailBean.needCompleteNumber));
        // Percent done: 3 of 5 gives 3*100f/5 = 60. Because the division is in float, a need of 0
        // gives infinity, cast to Integer.MAX_VALUE, or NaN when complete is also 0, cast to 0.
        mPbComplete.setProgress((int) (achievementDetailBean.completeNumber * 100f / achievementDetailBean.needCompleteNumber));
        // Shown once complete reaches the need, as in 5/5 or 6/5; 4/5 sets GONE.
        mIvGot.setVisibility(achievementDetailBean.completeNumber >= achievementDetailBean.needCompleteNumber ? View.VISIBLE : View.GONE);

    }

}
