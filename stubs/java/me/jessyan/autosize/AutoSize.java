// Stand-in for AndroidAutoSize (not served): when an activity is created, sets the density so the
// screen width spans the manifest's design_width_in_dp, as the library does.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Without a positive design_width_in_dp nothing is adapted; this stub never reads
 * design_height_in_dp, which AndroidAutoSize also takes from the manifest.
 */
public class AutoSize {

    public static void initCompatMultiProcess(Context context) {
        final Application app = (Application) context.getApplicationContext();
        int width = 0;
        try {
            Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            width = meta == null ? 0 : meta.getInt("design_width_in_dp");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (width <= 0) {
            return;
        }
        final int designWidthDp = width;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Adapting happens only when an activity is created, and always by width;
                // AndroidAutoSize can also adapt by height.
                adapt(activity.getResources().getDisplayMetrics(), designWidthDp);
                adapt(app.getResources().getDisplayMetrics(), designWidthDp);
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
            }
        });
    }

    private static void adapt(DisplayMetrics metrics, int designWidthDp) {
        float density = (float) metrics.widthPixels / designWidthDp;
        metrics.scaledDensity = metrics.scaledDensity / metrics.density * density;
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
