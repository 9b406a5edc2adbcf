/*
 * Declares the hooks an analytics backend implements: page start and end, named view start and
 * end, and app exit. Each instance captures the application object when it is built.
 */
package com.health.aisportcoach.util.statistics;

import android.app.Application;
import android.content.Context;

import com.health.aisportcoach.base.MApplication;

public abstract class AbsEvent {

    AbsEvent() {

    }

    public abstract void onPageStart(Context context);

    public abstract void onPageEnd(Context context);

    public abstract void onViewStart(String page);

    public abstract void onViewEnd(String page);

    public abstract void onExitApp(Context context);

    protected Application application= MApplication.getInstance().getApplication();
}
