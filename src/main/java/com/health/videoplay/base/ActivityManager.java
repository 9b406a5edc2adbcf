/*
 * Keeps a process-wide stack of Activity instances so code without its own reference can reach the
 * top screen, the one beneath it, or the newest one that reports itself active, and can finish
 * screens one at a time, by class, or in bulk. The single instance is created at class load and
 * reached through getInstance. Callers push an activity when it is created and pop it when it goes
 * away. Popping finishes the activity if it isn't already finishing and then removes it, so the
 * newest entry sits on top.
 */
package com.health.videoplay.base;

import android.app.Activity;
import android.content.Context;

import com.health.videoplay.common.MLog;
import com.health.videoplay.util.GlobalUtils;

import java.util.Stack;

public class ActivityManager {

    /**
     * Built eagerly, so getInstance never returns null and needs no construction logic.
     */
    private static ActivityManager mManager = new ActivityManager();
    private Stack<Activity> mActivityStack = new Stack<>();

    private ActivityManager() {

    }

    public static ActivityManager getInstance() {
        return mManager;
    }

    /**
     * Walks from the top of the stack downward and returns the newest BaseActivity whose isActive
     * flag is set, which holds between onResume and onPause. Activities not derived from
     * BaseActivity are skipped, and null comes back when none match.
     */
    public Activity findFirstActive() {
        for (int i = mActivityStack.size() - 1; i >= 0; i--) {
            Activity activity = mActivityStack.get(i);
            if (activity instanceof BaseActivity && ((BaseActivity) activity).isActive()) {
                return activity;
            }
        }
        return null;
    }

    public int getSize() {
        return mActivityStack.size();
    }

    public Context getContext() {
        // Falls back to the GlobalUtils context when the stack is empty, so a Context is still
        // returned before any activity is registered.
        return mActivityStack.size() > 0 ? mActivityStack.peek() : GlobalUtils.getContext();
    }

    public Activity pushActivity(Activity activity) {
        if (activity == null) {
            return null;
        }
        // A null argument returns early above, so null entries never reach the stack through this
        // method.
        return mActivityStack.push(activity);
    }

    public boolean popActivity() {
        return popActivity(currentActivity());
    }

    public void popAllActivity() {
        int length = mActivityStack.size();
        for (int i = length; i > 0; i--) {
            // Index 0 is taken each pass instead of i, because every pop shifts the stack down;
            // looping the original size times removes the oldest entry each time.
            popActivity(mActivityStack.get(0));
        }
    }

    /**
     * Returns true only when the activity was found and removed. finish is called even if the
     * activity is not on the stack, and any exception is logged and yields false.
     */
    public boolean popActivity(Activity activity) {
        boolean result = false;
        if (activity == null) {
            return result;
        }
        try {
            if (!activity.isFinishing()) {
                activity.finish();
            }
            result = mActivityStack.remove(activity);
        } catch (Exception e) {
            MLog.e(e);
        }
        return result;
    }

    public Class<?> currentActivityClass() {
        try {
            // lastElement throws on an empty stack, and the catch turns that into null.
            Activity activity = mActivityStack.lastElement();
            return activity.getClass();
        } catch (Exception e) {
            return null;
        }
    }

    public Class<?> forwardActivityClass() {
        try {
            int size = mActivityStack.size();
            if (size > 1) {
                // size - 2 is the entry just below the top; with three entries that is index 1.
                Activity activity = mActivityStack.get(size - 2);
                return activity.getClass();
            }
        } catch (Exception e) {

        }
        return null;
    }

    public Activity currentActivity() {
        Activity activity = null;
        try {
            // On an empty stack the exception is logged and null returned, which makes
            // popActivity() return false.
            activity = mActivityStack.lastElement();
        } catch (Exception e) {
            MLog.e(e);
        }
        return activity;
    }

    public Activity forwardActivity() {
        Activity activity = null;
        int size = mActivityStack.size();
        if (size > 1) {
            activity = mActivityStack.get(size - 2);
        }
        return activity;
    }

    public void finishActivityByClass(Class<?> cls) {
        int size = mActivityStack.size();
        for (int i = 0; i < size; i++) {
            Activity activity = mActivityStack.get(i);
            if (activity != null && activity.getClass().equals(cls)) {
                popActivity(activity);
                // The removal shifts later entries down one slot, so the index steps back and the
                // bound shrinks to revisit the slot that now holds the next activity.
                size--;
                i--;
            }
        }
    }

    /**
     * 关闭除指定类之外的全部Activity
     */
    public void popAllActivityExceptOne(Class<?> cls) {
        int size = mActivityStack.size();
        for (int i = 0; i < size; i++) {
            Activity activity = mActivityStack.get(i);
            // Entries whose class differs from cls are popped and matching ones stay, so a stack
            // [A, B, A] with cls A ends as [A, A].
            if (activity == null || !activity.getClass().equals(cls)) {
                popActivity(mActivityStack.get(i));
                size--;
                i--;
            }
        }
    }
}
