/*
 * Shows the settings screen with two on/off rows and three action rows. The on/off rows control
 * skeleton drawing and camera mirroring and save their values to preferences. The action rows open
 * the privacy page or the contact page, or clear the cache. findViews binds the SettingButton
 * rows, calls initValue to load the stored flags into the fields and labels, and then attaches the
 * listeners. The agreementStatus extra is captured in onCreated and is used only when the about
 * row opens ContactKefuActivity.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.widgets.SettingButton;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.SPUtil;

public class SettingActivity extends BaseActivity {

    private SettingButton sbPose, privacy, about, sbMirror, sbClear;
    /**
     * Passed unchanged from the startSelf Intent extra to ContactKefuActivity; it is null if the
     * launching Intent carried no such extra.
     */
    private String agreementStatus;
    /**
     * In-memory copies of the stored flags. Each toggle flips the field first and then writes it
     * back, so the field and the preference stay in step while this screen is open.
     */
    private boolean mDrawSkeleton;
    private boolean mIsMirror;

    public static void startSelf(Context context, String agreementStatus) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("agreementStatus", agreementStatus);
        context.startActivity(intent);
    }

    private void initValue() {
        // Both flags default to on when never stored. The mirror flag is read through the
        // videoplay module's SPUtil, while the skeleton flag and both writes below use the app's
        // own SPUtil.
        mIsMirror = SPUtil.getBoolean("PREF_CAMERA_FLIP", true);
        mDrawSkeleton = com.health.aisportcoach.util.SPUtil.getBoolean("PREF_CAMERA_DRAW_SKELETON", true);
        sbPose.setValue(mDrawSkeleton ? "开" : "关");
        sbMirror.setValue(mIsMirror ? "开" : "关");

        if (GlobalUtils.isIsContentOnly()){
            //内容方不显示镜像
            sbMirror.setVisibility(View.GONE);
        }else{
            sbMirror.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        agreementStatus = getIntent().getStringExtra("agreementStatus");
    }

    @Override
    protected void findViews() {
        sbPose = findViewById(R.id.sb_pose);
        sbMirror = findViewById(R.id.sb_mirror);
        privacy = findViewById(R.id.sb_privacy);
        about = findViewById(R.id.sb_about);
        sbClear = findViewById(R.id.sb_clear);

        // Must come after the findViewById calls, because it sets labels and visibility on sbPose
        // and sbMirror.
        initValue();

        // Left, right and OK all do the same thing. Each flips the flag, relabels the row as 开 or
        // 关 and stores the flag. Each also sets circle mode to the inverse, so turning the
        // skeleton off switches circle mode on.
        sbPose.setOnSettingButtonClickListener(new SettingButton.OnSettingButtonClickListener() {
            @Override
            public boolean onLeftClick() {
                mDrawSkeleton = !mDrawSkeleton;
                sbPose.setValue(mDrawSkeleton ? "开" : "关");
                com.health.aisportcoach.util.SPUtil.putBoolean("PREF_CAMERA_DRAW_SKELETON", mDrawSkeleton);
                com.health.videoplay.util.GlobalUtils.setCircleMode(!mDrawSkeleton);
                return true;
            }

            @Override
            public boolean onRightClick() {
                mDrawSkeleton = !mDrawSkeleton;
                sbPose.setValue(mDrawSkeleton ? "开" : "关");
                com.health.aisportcoach.util.SPUtil.putBoolean("PREF_CAMERA_DRAW_SKELETON", mDrawSkeleton);
                com.health.videoplay.util.GlobalUtils.setCircleMode(!mDrawSkeleton);
                return true;

            }

            @Override
            public void onOkClick() {
                mDrawSkeleton = !mDrawSkeleton;
                sbPose.setValue(mDrawSkeleton ? "开" : "关");
                com.health.aisportcoach.util.SPUtil.putBoolean("PREF_CAMERA_DRAW_SKELETON", mDrawSkeleton);
                com.health.videoplay.util.GlobalUtils.setCircleMode(!mDrawSkeleton);
            }
        });

        // Works the same way as the pose row's three handlers, but only the stored preference
        // changes; nothing else is told about the new mirror value here.
        sbMirror.setOnSettingButtonClickListener(new SettingButton.OnSettingButtonClickListener() {
            @Override
            public boolean onLeftClick() {
                mIsMirror = !mIsMirror;
                sbMirror.setValue(mIsMirror ? "开" : "关");
                com.health.aisportcoach.util.SPUtil.putBoolean("PREF_CAMERA_FLIP", mIsMirror);

                return true;
            }

            @Override
            public boolean onRightClick() {
                mIsMirror = !mIsMirror;
                sbMirror.setValue(mIsMirror ? "开" : "关");
                com.health.aisportcoach.util.SPUtil.putBoolean("PREF_CAMERA_FLIP", mIsMirror);
                return true;

            }

            @Override
            public void onOkClick() {
                mIsMirror = !mIsMirror;
                sbMirror.setValue(mIsMirror ? "开" : "关");
                com.health.aisportcoach.util.SPUtil.putBoolean("PREF_CAMERA_FLIP", mIsMirror);
            }
        });

        // The action rows respond only to OK. Their left and right handlers do nothing and return
        // false, while the toggle rows return true.
        privacy.setOnSettingButtonClickListener(new SettingButton.OnSettingButtonClickListener() {
            @Override
            public void onOkClick() {
                PrivacyActivity.startSelf(mContext);
            }

            @Override
            public boolean onLeftClick() {
                return false;
            }

            @Override
            public boolean onRightClick() {
                return false;
            }
        });

        about.setOnSettingButtonClickListener(new SettingButton.OnSettingButtonClickListener() {
            @Override
            public void onOkClick() {
                ContactKefuActivity.startSelf(mContext, agreementStatus);
            }

            @Override
            public boolean onLeftClick() {
                return false;
            }

            @Override
            public boolean onRightClick() {
                return false;
            }
        });

        sbClear.setOnSettingButtonClickListener(new SettingButton.OnSettingButtonClickListener() {
            @Override
            public void onOkClick() {
                // Clears the cache through the videoplay FileUtils and then shows a toast, with no
                // confirmation step before clearing.
                FileUtils.clearCache();
                showToast("已清除缓存");
            }

            @Override
            public boolean onLeftClick() {
                return false;
            }

            @Override
            public boolean onRightClick() {
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
