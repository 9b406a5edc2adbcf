/*
 * Counts activities that are started but not yet stopped, to tell when the whole app goes to the
 * background. If the last activity to stop is one of the listed video play screens, it makes that
 * screen exit the app.
 */
package com.health.aisportcoach.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.health.aisportcoach.util.MLog;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Goes up in onActivityStarted and down in onActivityStopped; only the start and stop
     * callbacks touch it, and the others are empty.
     */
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
        // Zero means no activity is left started, so the one being stopped is the last visible
        // screen; for example, A started (1), B started (2), A stopped (1), B stopped (0), so only
        // B is checked.
        if (appCount == 0) {
            String simpleName = activity.getClass().getSimpleName();
            // 应用切到后台时，如果停留在视频播放页，则退出应用
            boolean isVideoPlayScreen = "DebrsiVideoActivity".equals(simpleName)
                    || "DebrsiVideoByPoseActivity".equals(simpleName)
                    || "DebrsiVideoByPoseLowActivity".equals(simpleName)
                    || "GroupVideoActivity".equals(simpleName)
                    || "GroupVideoByPoseActivity".equals(simpleName)
                    || "GroupVideoByPoseLowActivity".equals(simpleName)
                    || "DebrsiVideoByPoseOldActivity".equals(simpleName)
                    || "DanceVideoPlayActivity".equals(simpleName)
                    || "DebrsiVideoByPoseForZhActivity".equals(simpleName)
                    || "LDVideoByPoseActivity".equals(simpleName)
                    || "SpeedChallengePlayActivity".equals(simpleName)
                    || "ChallengeVideoPlayActivity".equals(simpleName);
            // Screens are matched by simple class name only, so a renamed activity drops out of
            // this list; the instanceof check keeps the cast from failing.
            if (isVideoPlayScreen && activity instanceof BaseActivity) {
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
