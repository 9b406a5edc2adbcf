/*
 * Message telling receivers whether a loading indicator should be shown (true) or hidden (false).
 * The flag can also be changed after construction.
 */
package com.health.aisportcoach.event;

/**
 * @描述: 通知 loading 的显示与关闭
 */
public class LoadingEvent {

    //true-loading显示 false-loading不显示
    private boolean showLoading;

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }


    public LoadingEvent(boolean showLoading) {
        this.showLoading = showLoading;
    }
}
