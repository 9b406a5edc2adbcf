/*
 * Base layout view that plays pose-related sounds through a shared SoundPoolHelper: one clip at a
 * time from the video file cache, a wake-up background sound, and throttled tips for "nobody" and
 * "action error". The nobody and action-error methods each reset the other's timer, so only the
 * condition that keeps repeating can play its tip. Each tip plays at most once per 4-second window
 * after the first call. stopWakeUpBg clears both timers and stops the three wake-up sounds.
 */
package com.health.videoplay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.SoundPoolHelper;

class BaseVideoByPoseView extends RelativeLayout {


    /**
     * Obtained from the helper's singleton in every constructor via init.
     */
    protected SoundPoolHelper mSoundPoolHelper;

    private int lastVoiceId;
    private int bgVoiceId;
    private int wakeupNobodyTipsId;
    private int wakeUpVoiceId;

    protected long wakeupNobodyTime;
    protected long wakeupActionErrorTime;

    public BaseVideoByPoseView(Context context) {
        super(context);
        init();

    }

    public BaseVideoByPoseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseVideoByPoseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mSoundPoolHelper = SoundPoolHelper.Companion.getInstance();
    }

    protected void playFileSound(String fileName) {
        // A lastVoiceId of 0 means nothing has played yet, so stop is skipped; otherwise the
        // previous clip stops before the new id replaces it.
        if (lastVoiceId != 0) {
            mSoundPoolHelper.stop(lastVoiceId);
        }
        int poseVoiceId = mSoundPoolHelper.play(FileUtils.getVideoFileCache() + "/" + fileName, 1, 0, 0.8f);
        lastVoiceId = poseVoiceId;
    }

    protected void stopPlayFileSound() {
        if (lastVoiceId != 0) {
            mSoundPoolHelper.stop(lastVoiceId);
        }
    }

    /**
     * 初始姿势
     */
    public void playWakeupBg() {
        // Stopping the previous background first keeps repeated calls from stacking background
        // sounds.
        mSoundPoolHelper.stop(bgVoiceId);
        bgVoiceId = mSoundPoolHelper.playAssets("wakeup_bg.mp3", 5, -1, 0.5f);
    }

    /**
     * 离开
     */
    public void stopWakeUpBg() {
        // With both timers at 0, the next nobody or error call only arms its timer and plays no
        // tip.
        wakeupNobodyTime = 0;
        wakeupActionErrorTime = 0;
        mSoundPoolHelper.stop(bgVoiceId);
        mSoundPoolHelper.stop(wakeupNobodyTipsId);
        mSoundPoolHelper.stop(wakeUpVoiceId);
    }


    /**
     * 无人
     */
    protected void playWakeUpNobody() {
        long now = System.currentTimeMillis();
        // Re-arming the error timer here means an error tip needs more than 4 seconds of error
        // calls after the last nobody call.
        wakeupActionErrorTime = System.currentTimeMillis();
        if (wakeupNobodyTime == 0) {
            wakeupNobodyTime = now;
        } else if (now - wakeupNobodyTime > 1000 * 4) {
            wakeupNobodyTime = now;
            // 距上次超过4秒提示一次
            mSoundPoolHelper.stop(wakeupNobodyTipsId);
            wakeupNobodyTipsId = mSoundPoolHelper.playAssets("wakeup_nobody_tips.mp3", 5, 0, 0.5f);
        }
    }

    /**
     * 指令错误
     */
    protected void playWakeUpActionError() {
        // Resetting the nobody timer suppresses the nobody tip while errors keep arriving.
        wakeupNobodyTime = System.currentTimeMillis();
        long now = System.currentTimeMillis();
        if (wakeupActionErrorTime == 0) {
            wakeupActionErrorTime = now;
        } else if (now - wakeupActionErrorTime > 1000 * 4) {
            wakeupActionErrorTime = now;
            mSoundPoolHelper.stop(wakeUpVoiceId);
            wakeUpVoiceId = mSoundPoolHelper.playAssets("wakeup_tips.mp3", 5, 0, 0.5f);
        }
    }



}
