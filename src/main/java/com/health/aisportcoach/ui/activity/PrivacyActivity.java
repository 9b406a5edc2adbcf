/*
 * A screen with two setting buttons that open pages in BrowserActivity: one for the AI sport
 * description and one for the privacy policy. Their URLs come from Constants for the current
 * context. Only the OK action does anything, and the left and right handlers return false.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.util.Constants;
import com.health.aisportcoach.widgets.SettingButton;

public class PrivacyActivity extends BaseActivity {
    private SettingButton aiSportDesc;
    private SettingButton policyDesc;


    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, PrivacyActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void findViews() {
        aiSportDesc = findViewById(R.id.sb_sport_desc);
        policyDesc = findViewById(R.id.sb_privacy_policy);
        // OK opens the sport description URL, and both side handlers return false without acting.
        aiSportDesc.setOnSettingButtonClickListener(new SettingButton.OnSettingButtonClickListener() {
            @Override
            public void onOkClick() {
                BrowserActivity.startSelf(mContext, Constants.getAISportUrl(mContext));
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
        // OK opens the privacy policy URL, taken from Constants each time it is pressed.
        policyDesc.setOnSettingButtonClickListener(new SettingButton.OnSettingButtonClickListener() {
            @Override
            public void onOkClick() {
                BrowserActivity.startSelf(mContext, Constants.getPolicyUrl(mContext));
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
    protected void onCreated(Bundle savedInstanceState) {

    }
}
