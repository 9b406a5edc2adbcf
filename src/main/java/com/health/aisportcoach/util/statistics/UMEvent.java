/*
 * Forwards each tracking hook to the matching Umeng MobclickAgent call: the Context hooks go to
 * onResume, onPause and onKillProcess, and the named view hooks go to onPageStart and onPageEnd
 * with the same name.
 */
package com.health.aisportcoach.util.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

class UMEvent extends AbsEvent {

    @Override
    public void onPageStart(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPageEnd(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void onViewStart(String fragmentName) {
        MobclickAgent.onPageStart(fragmentName);
    }

    @Override
    public void onViewEnd(String fragmentName) {
        MobclickAgent.onPageEnd(fragmentName);
    }

    @Override
    public void onExitApp(Context context) {
        MobclickAgent.onKillProcess(context);
    }

}
