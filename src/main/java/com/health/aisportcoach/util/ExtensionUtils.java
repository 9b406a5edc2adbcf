package com.health.aisportcoach.util;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Description[View ScaleTv Extensions]
 */
public class ExtensionUtils {
	/**
	 * Global static variable for animation duration.
	 */
	public static final int DURATION_ANIMA = 250;

	/**
	 * To smooth the animation and view's in-currently.
	 */
	public static void smoothScaleViewFocused(final View view) {
		// A null view is ignored; 1.1 enlarges the focused view by 10% over 250 ms.
		if (view != null) {
			ViewCompat.animate(view).scaleX(1.1f).scaleY(1.1f).setDuration(DURATION_ANIMA).start();
		}
	}

	/**
	 * To smooth the animation and view's in-currently.
	 */
	public static void smoothScaleViewFocused(final View view, float value) {
		if (view != null) {
			ViewCompat.animate(view).scaleX(value).scaleY(value).setDuration(DURATION_ANIMA).start();
		}
	}

	/**
	 * To smooth the animation and view's out-currently.
	 */
	public static void smoothScaleViewNormal(final View view) {
		if (view != null) {
			// This returns the view to its natural size and undoes either focused scale.
			ViewCompat.animate(view).scaleX(1.0f).scaleY(1.0f).setDuration(DURATION_ANIMA).start();
		}
	}
}
