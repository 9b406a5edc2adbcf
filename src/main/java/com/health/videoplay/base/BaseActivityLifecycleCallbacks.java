/*
 * Application-wide lifecycle hook. For each created activity it rescales display metrics so that
 * density is proportional to screen width, and it mirrors activity creation and destruction into
 * the ActivityManager stack. Only the created and destroyed callbacks do work; the others are
 * empty.
 */
package com.health.videoplay.base;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.health.videoplay.common.MLog;

/**
 * Activity生命周期回调
 */

public class BaseActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	private static final String TAG = "Lifecycle";

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		MLog.d(TAG, "displayMetrics.widthPixels=" + displayMetrics.widthPixels);
		MLog.d(TAG, "displayMetrics.heightPixels=" + displayMetrics.heightPixels);
		// Density is the pixel width divided by 960. For example, a 1920-pixel-wide screen gives
		// density 2.0, densityDpi 320, xdpi 144 and scaledDensity 2.0, so dp sizes grow with
		// screen width.
		float targetDensity = (float) displayMetrics.widthPixels / 960;
		displayMetrics.density = targetDensity;
		displayMetrics.xdpi = 72f * displayMetrics.widthPixels / 960;
		displayMetrics.densityDpi = (int) (160 * targetDensity);
		// scaledDensity is set equal to density, so sp text sizes no longer include the user's
		// font scale.
		displayMetrics.scaledDensity = targetDensity;


		// The system Resources metrics receive the same values, so code that reads
		// Resources.getSystem() also sees the rescaled density.
		Resources.getSystem().getDisplayMetrics().density = targetDensity;
		Resources.getSystem().getDisplayMetrics().xdpi = 72f * displayMetrics.widthPixels / 960;
		Resources.getSystem().getDisplayMetrics().densityDpi = (int) (160 * targetDensity);
		Resources.getSystem().getDisplayMetrics().scaledDensity = targetDensity;

        MLog.d(TAG, "displayMetrics.density=" + displayMetrics.density);
        MLog.d(TAG, "Resources.getSystem().getDisplayMetrics().density=" + Resources.getSystem().getDisplayMetrics().density);
		// Pushed only after the metrics are rescaled.
		ActivityManager.getInstance().pushActivity(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// popActivity calls finish only if the activity is not already finishing, then removes it
		// from the stack.
		ActivityManager.getInstance().popActivity(activity);
	}

}
