package com.health.aisportcoach.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.health.aisportcoach.util.MLog;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    int appCount = 0;
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        appCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        appCount--;
        MLog.d("MApplication", "ActivityLifecycleCallbacks---onActivityStopped:" + activity.getClass().getSimpleName() + ",appCount=" + appCount);
        if (appCount == 0) {
            String canonicalName = activity.getClass().getSimpleName();
            // 应用切到后台时，如果停留在视频播放页，则退出应用
            boolean finishTipsCompany = "DebrsiVideoActivity".equals(canonicalName)
                    || "DebrsiVideoByPoseActivity".equals(canonicalName)
                    || "DebrsiVideoByPoseLowActivity".equals(canonicalName)
                    || "GroupVideoActivity".equals(canonicalName)
                    || "GroupVideoByPoseActivity".equals(canonicalName)
                    || "GroupVideoByPoseLowActivity".equals(canonicalName)
                    || "DebrsiVideoByPoseOldActivity".equals(canonicalName)
                    || "DanceVideoPlayActivity".equals(canonicalName)
                    || "DebrsiVideoByPoseForZhActivity".equals(canonicalName)
                    || "LDVideoByPoseActivity".equals(canonicalName)
                    || "SpeedChallengePlayActivity".equals(canonicalName)
                    || "ChallengeVideoPlayActivity".equals(canonicalName);
            if (finishTipsCompany && activity instanceof BaseActivity) {
                ((BaseActivity) activity).exitApp();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
