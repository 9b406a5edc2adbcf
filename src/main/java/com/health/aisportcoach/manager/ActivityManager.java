/*
 * Keeps one process-wide stack of Activity instances, with the most recently pushed on top.
 * Activities enter through pushActivity and leave through removeActivity or the pop methods. Every
 * pop path goes through popActivity(Activity), which finishes the activity and then drops it from
 * the stack. The top is read with lastElement, and the screen below it is read at index size - 2.
 */
package com.health.aisportcoach.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.health.aisportcoach.util.MLog;

import java.util.List;
import java.util.Stack;

public class ActivityManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ActivityManager mManager = new ActivityManager();
    private Stack<Activity> mActivityStack = null;

    private ActivityManager() {
        mActivityStack = new Stack<>();
    }

    public static ActivityManager getInstance() {
        return mManager;
    }

    public Activity pushActivity(Activity activity) {
        if (activity == null) {
            return null;
        }
       return mActivityStack.push(activity);
    }

    public void removeActivity(Activity activity){
        if (activity != null) {
            mActivityStack.remove(activity);
        }
    }

    /**
     * Finishes the top activity, and returns false on an empty stack because currentActivity then
     * yields null.
     */
    public boolean popActivity() {
        Activity activity = currentActivity();
        return popActivity(activity);
    }

    /**
     * Finishes from the bottom, always taking index 0, once for each entry counted at the start.
     */
    public void popAllActivity() {
        int stackNum = mActivityStack.size();
        while (stackNum > 0) {
            Activity activity = mActivityStack.get(0);
            popActivity(activity);
            stackNum--;
        }
    }

    /**
     * finish() runs before removal. The result is whether remove found the activity, and any
     * exception is logged and reported as false.
     */
    public boolean popActivity(Activity activity) {
        boolean isSuccess = false;
        if (activity == null) {
            return false;
        }
        try {
            activity.finish();
            isSuccess = mActivityStack.remove(activity);
        } catch (Exception e) {
            MLog.e(e);
            isSuccess = false;
        }
        return isSuccess;
    }

    public Class<?> currentActivityClass() {
        Class<?> cls = null;
        try {
            // lastElement throws on an empty stack, and the catch turns that into null.
            cls = mActivityStack.lastElement().getClass();
        } catch (Exception e) {
            return null;
        }
        return cls;
    }

    public Class<?> forwardActivityClass() {
        Class<?> cls = null;
        try {
            int size = mActivityStack.size();
            if (size > 1) {
                cls = mActivityStack.get(size - 2).getClass();
            }
        } catch (Exception e) {
            return null;
        }
        return cls;
    }

    public Activity currentActivity() {
        Activity activity = null;
        try {
            activity = mActivityStack.lastElement();
        } catch (Exception e) {
            MLog.e(e);
            activity = null;
        }
        return activity;
    }

    /**
     * Example: the stack [A, B, C] has size 3, so index 1 gives B. With fewer than two entries the
     * result is null.
     */
    public Activity forwardActivity() {
        Activity activity = null;
        int size = mActivityStack.size();
        if (size > 1) {
            activity = mActivityStack.get(size - 2);
        }
        return activity;
    }

    public void finishActivityByClass(Class<?> clazz) {
        int stackNum = mActivityStack.size();
        for (int i = 0; i < stackNum; i++) {
            Activity activity = mActivityStack.get(i);
            // Matching uses exact class equality, so subclasses of clazz are not finished.
            if (activity != null && activity.getClass().equals(clazz)) {
                popActivity(activity);
                // After a pop, stepping back i and the count keeps the loop on the same index,
                // where the next element sits once the popped one is removed.
                stackNum--;
                i--;
            }
        }
    }

    public void popAllActivityExceptOne(Class<?> cls) {
        int stackNum = mActivityStack.size();
        for (int i = 0; i < stackNum; i++) {
            Activity activity = mActivityStack.get(i);
            if (activity != null && activity.getClass().equals(cls)) {
                // Activities of exactly cls are skipped and stay on the stack.
                continue;
            }
            popActivity(activity);
            stackNum--;
            i--;
        }
    }
    public void goToActivityByIntentFilter(Activity currentActivity, Intent intent) {
        PackageManager mPackageManager = currentActivity.getPackageManager();

        List<ResolveInfo> targetResolveInfos = mPackageManager.queryIntentActivities(intent, 0);

        // The activity is started only when at least one activity resolves the intent, which
        // avoids ActivityNotFoundException; otherwise the call does nothing.
        if(targetResolveInfos.isEmpty()){
            return;
        }
        currentActivity.startActivity(intent);
    }
}
