/*
 * Shows the result screen of a speed challenge. It starts looping background music, then reads the
 * score, the star count, the previous record and optional achievement JSON from the launching
 * intent. After the first layout pass it runs a chain of entry animations. When achievements
 * exist, a panel inflated from a stub slides in beside a three-second countdown, then hides and
 * hands over to the score panel; otherwise the score panel slides in at once. When the score panel
 * settles, the score counts up from zero while the earned stars pop in one after another. Retry
 * relaunches the play screen with the updated record and closes this screen; Back only closes it.
 */
package com.health.aisportcoach.ui.activity.speedchallenge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.ui.bean.MultiDataBean;
import com.health.aisportcoach.ui.bean.speedchallenge.SpeedChallengeAchievementDetailBean;
import com.health.aisportcoach.ui.viewholder.AchievementGainItemViewHolder;
import com.health.aisportcoach.util.StringUtils;
import com.health.aisportcoach.widgets.HSpaceItemDecoration;
import com.health.aisportcoach.widgets.tvrecyclerview.BaseTvAdapter;
import com.health.aisportcoach.widgets.tvrecyclerview.TvLinearLayoutManager;
import com.health.aisportcoach.widgets.tvrecyclerview.TvRecyclerView;
import com.health.videoplay.util.DisplayUtils;
import com.health.videoplay.util.MediaPlayerHelper;
import com.health.videoplay.util.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class SpeedChallengeResultActivity extends BaseActivity {

    private ImageView mIvTop;
    private TextView mTvScore;
    private ImageView mIvStar1;
    private ImageView mIvStar1Selected;
    private ImageView mIvStar2;
    private ImageView mIvStar2Selected;
    private ImageView mIvStar3;
    private ImageView mIvStar3Selected;
    private TextView mTvRetry;
    private TextView mTvBack;
    /**
     * Filled from the intent in onCreated; score is the count-up target and stars decides how many
     * star animations run, so 0 runs none and anything above 3 behaves like 3.
     */
    private long score;
    private int stars;
    /**
     * Arrives as the previous best; after onCreated it holds the larger of that and the new score,
     * and that value is what Retry hands back to the play screen.
     */
    public long recordHeat;
    public String userImageUrl;
    public String achlistJson;
    public String playInfoJson;
    private ConstraintLayout mCtlScore;
    private ConstraintLayout mAchievementLayout;
    private TvRecyclerView mRtlAchievement;
    /**
     * Overwritten in onCreated from whether achlistJson is empty; it decides both whether the stub
     * is inflated and which animation chain the layout listener starts.
     */
    private boolean hasAchievement = true;
    private MediaPlayerHelper mediaPlayerHelper;
    private ViewStub mViewstubAchievement;
    private ConstraintLayout mRootView;
    private ImageView mIvTimeLine;
    private TextView mTvTimer;

    @Override
    protected void findViews() {
        mIvTop = findViewById(R.id.iv_top);
        mTvScore = findViewById(R.id.tv_score);
        mIvStar1 = findViewById(R.id.iv_star_1);
        mIvStar1Selected = findViewById(R.id.iv_star_1_selected);
        mIvStar2 = findViewById(R.id.iv_star_2);
        mIvStar2Selected = findViewById(R.id.iv_star_2_selected);
        mIvStar3 = findViewById(R.id.iv_star_3);
        mIvStar3Selected = findViewById(R.id.iv_star_3_selected);
        mTvRetry = findViewById(R.id.tv_retry);
        mTvBack = findViewById(R.id.tv_back);
        mCtlScore = findViewById(R.id.ctl_score);
        mViewstubAchievement = findViewById(R.id.viewstub_achievement);
        mRootView = findViewById(R.id.root_view);
        mIvTimeLine = findViewById(R.id.iv_time_line);
        mTvTimer = findViewById(R.id.tv_timer);
    }

    /**
     * The extra keys must match the ones read back in onCreated; score and recordHeat go in as
     * long and star as int, so they must be read with the same types.
     */
    public static void startSelf(Context context, long recordHeat, String userImageUrl,
                                 long score, int star,
                                 String achlistJson, String playInfoJson) {
        Intent intent = new Intent(context, SpeedChallengeResultActivity.class);
        intent.putExtra("recordHeat", recordHeat);
        intent.putExtra("userImageUrl", userImageUrl);
        intent.putExtra("score", score);
        intent.putExtra("star", star);
        intent.putExtra("achlistJson", achlistJson);
        intent.putExtra("playInfoJson", playInfoJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // The player is created here and released in onDestroy, so the music lasts as long as this
        // screen.
        mediaPlayerHelper = new MediaPlayerHelper(mContext);
        mediaPlayerHelper.playAssetMedia("racerchallenge/" + "result_bg.mp3");
        mediaPlayerHelper.setPlayerVolume(1.0f);
        mediaPlayerHelper.setLooping(true);

        score = getIntent().getLongExtra("score", 0L);
        stars = getIntent().getIntExtra("star", 0);
        recordHeat = getIntent().getLongExtra("recordHeat", 0L);
        userImageUrl = getIntent().getStringExtra("userImageUrl");
        achlistJson = getIntent().getStringExtra("achlistJson");
        playInfoJson = getIntent().getStringExtra("playInfoJson");
        // A null or empty string both count as no achievements.
        hasAchievement = !TextUtils.isEmpty(achlistJson);
        // Must run before initViewPositions, because the layout callback reaches achievementAnim,
        // which needs mAchievementLayout already inflated.
        initAchievementView();
        initViewPositions();
        // Compared against the incoming record before it is raised: score 120 against record 100
        // picks chh_img_xjl, score 80 picks chh_img_gxdf, and a tie picks chh_img_xjl.
        mIvTop.setImageResource(score >= recordHeat ? R.drawable.chh_img_xjl
                : R.drawable.chh_img_gxdf);
        // Raised only after the image choice, otherwise the comparison above would always see
        // score <= recordHeat.
        recordHeat = Math.max(score, recordHeat);
        mTvRetry.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View view) {
                // Passes the raised record and then closes this screen, so retrying does not leave
                // result screens stacked behind the new game.
                SpeedChallengePlayActivity.startSelf(mContext, recordHeat, userImageUrl, playInfoJson);
                mActivityManager.popActivity();
            }
        });
        mTvBack.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View view) {
                mActivityManager.popActivity();
            }
        });
    }

    private void initAchievementView() {
        if (!hasAchievement) return;
        // Inflating replaces the stub in the hierarchy, so this may run only once per screen.
        mAchievementLayout = (ConstraintLayout) mViewstubAchievement.inflate();
        // Parked 960 px to the left (converted by DisplayUtils) and fully transparent, the start
        // state that achievementAnim animates back to zero offset and full opacity.
        mAchievementLayout.setTranslationX(-DisplayUtils.getDimensionPxFromPxValue(960));
        mAchievementLayout.setAlpha(0f);
        // Looked up from the activity because the inflated layout is now part of it; this only
        // works after inflate.
        mRtlAchievement = findViewById(R.id.rtl_achievement);
        TvLinearLayoutManager tvLinearLayoutManager = new TvLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRtlAchievement.setLayoutManager(tvLinearLayoutManager);
        mRtlAchievement.addItemDecoration(new HSpaceItemDecoration(dpx(196)));
        // Starts with an empty list; items are supplied by the background task below once the JSON
        // is parsed.
        mRtlAchievement.setAdapter(new BaseTvAdapter(new ArrayList(0), mContext, mRtlAchievement) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new AchievementGainItemViewHolder(mContext);
            }
        });
        // The JSON is parsed off the main thread, then the wrapped items replace the adapter's
        // empty list.
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(achlistJson)) {
                    List<SpeedChallengeAchievementDetailBean> beans = JSON.parseArray(achlistJson, SpeedChallengeAchievementDetailBean.class);
                    // parseArray may give null for a literal JSON null, which leaves the list
                    // empty.
                    if (beans == null) return;
                    List<MultiDataBean> datas = new ArrayList<>(beans.size());
                    for (SpeedChallengeAchievementDetailBean bean : beans) {
                        datas.add(new MultiDataBean(1, 1, bean));
                    }
                    ((BaseTvAdapter) mRtlAchievement.getAdapter()).setNewDatas(datas);
                }
            }
        });
    }

    private void initViewPositions() {
        // Waits for the first layout pass before hiding the score panel and starting the
        // animations.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Hidden with the same 960 px offset and zero alpha as the achievement panel so
                // both slide in from the left.
                mCtlScore.setTranslationX(-DisplayUtils.getDimensionPxFromPxValue(960));
                mCtlScore.setAlpha(0f);
                if (hasAchievement) {
                    achievementAnim();
                } else {
                    scoreLayoutAnim();
                }
                // Removing itself keeps later layout passes from resetting the panel and
                // restarting the chain.
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void achievementAnim() {
        // Null only when no achievements were given, in which case this path is never taken.
        if (mAchievementLayout != null) {
            mIvTimeLine.setVisibility(View.VISIBLE);
            mTvTimer.setVisibility(View.VISIBLE);
            // Slides in over 200 ms after a 200 ms delay, while the countdown below starts
            // immediately.
            mAchievementLayout.animate().translationX(0f).alpha(1f).setDuration(200).setStartDelay(200)
                    .setInterpolator(new LinearInterpolator()).start();
            // Counts 3 down to 0 over 3000 ms as ints, so the text steps roughly once a second,
            // each number followed by a double-prime mark.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(3, 0).setDuration(3000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int anim = (int) animation.getAnimatedValue();
                    mTvTimer.setText(String.format("%d″", anim));
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The panel is hidden once the countdown ends, so the score panel takes over
                    // the same space.
                    mAchievementLayout.setVisibility(View.GONE);
                    mIvTimeLine.setVisibility(View.GONE);
                    mTvTimer.setVisibility(View.GONE);
                    scoreLayoutAnim();
                }
            });
            valueAnimator.start();
        }
    }

    private void scoreLayoutAnim() {
        // The end listener chains the count-up and stars onto the slide-in, so they never start
        // while the panel is still moving.
        mCtlScore.animate().translationX(0f).alpha(1f).setDuration(200).setStartDelay(200)
                .setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                starAndScoreNumAnim(stars);
            }
        }).start();
    }

    private void starAndScoreNumAnim(int stars) {
        // Runs 0 to score as floats over 720 ms with the default easing, shown with no decimals;
        // for a score of 1500 the text passes 750 at the midpoint.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, score).setDuration(720);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                mTvScore.setText(StringUtils.formatNum(value, 0));
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        // Stars are cumulative: a value of 2 queues stars 1 and 2, which play back to back for 800
        // ms while the 720 ms count-up runs alongside.
        if (stars >= 1) {
            Animator star1Anim = singleStarAnim(mIvStar1Selected, mIvStar1);
            animators.add(star1Anim);
        }
        if (stars >= 2) {
            Animator star2Anim = singleStarAnim(mIvStar2Selected, mIvStar2);
            animators.add(star2Anim);
        }
        if (stars >= 3) {
            Animator star3Anim = singleStarAnim(mIvStar3Selected, mIvStar3);
            animators.add(star3Anim);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animatorSet.playSequentially(animators);
        valueAnimator.start();
        animatorSet.start();
    }

    // Fades the grey star out while the yellow one grows to 1.2x, shrinks to 0.8x and settles at 1x
    private Animator singleStarAnim(View yellowIv, View greyIv) {
        // Linear from 0 to 400 over 400 ms, so the animated value equals elapsed milliseconds; at
        // 220 the second branch gives a yellow scale of 1.2 - 0.4 * 60 / 120 = 1.0.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 400).setDuration(400);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                // The grey star is only changed in this first phase; at 160 its alpha and scale
                // reach 0 and stay there.
                if (currentValue <= 160) {
                    greyIv.setAlpha(1 - currentValue / 160f);
                    greyIv.setScaleX(1 - currentValue / 160f);
                    greyIv.setScaleY(1 - currentValue / 160f);
                    yellowIv.setAlpha(currentValue / 160f);
                    yellowIv.setScaleX(1.2f * currentValue / 160f);
                    yellowIv.setScaleY(1.2f * currentValue / 160f);
                } else if (currentValue <= 280) {
                    yellowIv.setScaleX(1.2f - 0.4f * (currentValue - 160) / 120f);
                    yellowIv.setScaleY(1.2f - 0.4f * (currentValue - 160) / 120f);
                } else {
                    yellowIv.setScaleX(0.8f + 0.2f * (currentValue - 280) / 120f);
                    yellowIv.setScaleY(0.8f + 0.2f * (currentValue - 280) / 120f);
                }
            }
        });
        return valueAnimator;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player created in onCreated after the base class has run its own teardown.
        MediaPlayerHelper.desoroyMedia(mediaPlayerHelper.getMediaPlayer());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_speed_challenge_result;
    }
}
