/*
 * Compound view that inflates its layout into itself, looks up two text views and a progress bar
 * once, and forwards the titles, maximum and progress to them.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.aisportcoach.R;
import com.health.videoplay.widget.ChallengeProgressBar;

public class ChallengeProgressBarLayout extends LinearLayout {

    private TextView tvCheckpoint;
    private TextView tvContent;
    private ChallengeProgressBar cpbProgress;

    public ChallengeProgressBarLayout(Context context) {
        this(context, null);
    }

    public ChallengeProgressBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChallengeProgressBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the children to this layout, and initView needs
        // them there before it looks them up.
        inflate(getContext(), R.layout.view_challenge_progressbar, this);
        initView();
    }

    private void initView() {
        tvCheckpoint = findViewById(R.id.tv_title1);
        tvContent = findViewById(R.id.tv_content);
        cpbProgress = findViewById(R.id.cpb_progress);

    }

    public void setTitle1(String text) {
        // Each setter does nothing, rather than throwing, when its view was not found in the
        // inflated layout.
        if (tvCheckpoint != null) {
            tvCheckpoint.setText(text);
        }
    }

    public void setTitle2(String text) {
        if (tvContent != null) {
            tvContent.setText(text);
        }
    }

    /**
     * The maximum is passed straight to the bar without any check here.
     */
    public void setCPBMax(int max) {
        if (cpbProgress != null) {
            cpbProgress.setMax(max);
        }
    }


    public void setCpbProgress(int progress) {
        if (cpbProgress != null) {
            cpbProgress.setProgress(progress);
        }
    }

}
