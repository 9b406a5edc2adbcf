/*
 * Reports permission request results by request code. The three constants serve as request codes
 * for special settings requests.
 */
package com.health.aisportcoach.manager.permissons;

public interface OnPermissionListener {

    int PERMISSION_ALERT_WINDOW = 0x0AD1; // 悬浮窗权限请求
    int PERMISSION_WRITE_SETTING = 0x0AD2; // 系统设置权限
    int PERMISSION_SETTING = 0x0AD3; // 普通设置权限

    void onSuccess(int requestCode, String... permission);

    void onFail(int requestCode, String... permission);
}
