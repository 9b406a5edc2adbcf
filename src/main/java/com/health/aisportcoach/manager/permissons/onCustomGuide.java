/*
 * Callback that lets a custom guide either open settings or request again.
 */
package com.health.aisportcoach.manager.permissons;

public interface onCustomGuide {
    void goSetting();

    void againRequest();//再次请求
}
