/*
 * Base screen that subclasses build on. onCreate hides the status and navigation bars, installs a
 * shared base layout, registers the activity on the ActivityManager stack, inflates the subclass's
 * layout into the content frame, and then reports the inflated view through onLayoutInflated. The
 * isActive flag is set in onResume and cleared in onPause, and ActivityManager.findFirstActive
 * reads it. Back presses go through the manager, so the screen is finished and dropped from the
 * stack together. Each time the window regains focus, the bars are hidden again in immersive
 * sticky mode, and a listener hides them again whenever they reappear.
 */
package com.health.videoplay.base;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.health.videoplay.R;
import com.health.videoplay.util.ToastUtils;
import com.health.videoplay.util.lifeful.Lifeful;

/**
 * 功能：Activity基类
 **/
public abstract class BaseActivity extends Activity implements Lifeful {
    /**
     * Evaluated per instance, so it holds the simple name of the concrete subclass.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Activity mActivity;
    protected ActivityManager mActivityManager;
    protected ImageView mBaseBackIcon;
    protected View mContentLayout;
    protected View mBaseRootLayout;
    protected ImageView mLoadingView;
    /**
     * Holds the latest value produced by getRequestTag and starts empty.
     */
    private String mLastRequestTag = "";
    private View mLoadingMark;
    /**
     * True only between onResume and onPause.
     */
    private boolean isActive = false;
    /**
     * The content_layout frame inside the base layout. addContentView depends on it, so it stays
     * null until onCreate has called setContentView.
     */
    private FrameLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏导航栏和状态栏
        final View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        // ORs the flags into the current visibility instead of replacing it, so flags that are
        // already set are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | uiOptions);
        mActivity = this;
        // Must run before findViewById for content_layout, because that frame exists only once the
        // base layout is inflated.
        setContentView(R.layout.chh_layout_base);
        mActivityManager = ActivityManager.getInstance();
        mActivityManager.pushActivity(this);
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        int layoutId = getLayoutId();
        // A layout id of 0 skips inflation, so a subclass can call addContentView itself later
        // with a view it builds.
        if (layoutId != 0) {
            addContentView(layoutId);
        }
    }

    protected void addContentView(int layoutId) {
        // Inflated with a null parent, so the layout root's own layout params are not applied; the
        // MATCH_PARENT params in the overload below are used instead.
        View view = getLayoutInflater().inflate(layoutId, null);
        addContentView(view);
    }

    protected void addContentView(View view) {
        contentLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Always passes a null Bundle, even during onCreate, so subclasses don't receive saved
        // state through this hook.
        onLayoutInflated(view, null);
    }

    /**
     * Replaces the default back handling: ActivityManager finishes this activity and also removes
     * it from the stack.
     */
    @Override
    public void onBackPressed() {
        /**
         * 返回键统一退出
         */
        mActivityManager.popActivity(mActivity);
    }

    /**
     * 获取layout资源ID
     */
    protected abstract int getLayoutId();

    /**
     * 用户自定义的布局填充完成通知
     */
    protected abstract void onLayoutInflated(View view, Bundle savedInstanceState);

    /**
     * 返回键是否显示
     */
    protected boolean showBackIcon() {
        return false;
    }

    protected void showLoading() {
        // mLoadingMark and mLoadingView are never assigned in this class, so a subclass must set
        // mLoadingView before calling this; mLoadingMark is skipped while unset. The drawable
        // must be an AnimationDrawable or the cast fails.
        if (mLoadingMark != null) {
            mLoadingMark.setVisibility(View.VISIBLE);
        }
        mLoadingView.setVisibility(View.VISIBLE);
        ((AnimationDrawable) mLoadingView.getDrawable()).start();
    }

    /**
     * Reverses showLoading: the animation stops before the view is hidden, and the same
     * requirements on mLoadingView and its drawable apply.
     */
    protected void hideLoading() {
        if (mLoadingMark != null) {
            mLoadingMark.setVisibility(View.GONE);
        }
        ((AnimationDrawable) mLoadingView.getDrawable()).stop();
        mLoadingView.setVisibility(View.GONE);
    }


    public void showToast(String string) {
        // Every message goes through ToastUtils.toastMsgForFail, whatever its content.
        ToastUtils.getInstance().toastMsgForFail(string);
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * 权限校验
     */
    protected boolean checkPermission(String permission) {
        int result = PermissionChecker.checkSelfPermission(this, permission);
        // PERMISSION_DENIED_APP_OP also counts as granted, so only a plain PERMISSION_DENIED
        // returns false.
        return result == PermissionChecker.PERMISSION_GRANTED || result == PermissionChecker.PERMISSION_DENIED_APP_OP;
    }

    /**
     * 申请权限
     *
     * @param permissions   权限
     * @param permissionReq 权限请求码
     */
    protected void applyPermission(String[] permissions, int permissionReq) {
        // Returns before the user answers. The outcome arrives later in onRequestPermissionsResult
        // with permissionReq as the request code.
        ActivityCompat.requestPermissions(this, permissions, permissionReq);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {

        // Set to no animation while the screen is being paused. isActive is cleared before
        // super.onPause runs.
        overridePendingTransition(0, 0);
        isActive = false;

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected String getRequestTag() {
        // Joins the instance hash code and the milliseconds since boot as decimal text with no
        // separator. For example, hash 12345 at 6789 ms gives "123456789".
        mLastRequestTag = "" + hashCode() + SystemClock.elapsedRealtime();
        return mLastRequestTag;
    }

    @Override
    public boolean isAlive() {
        if (mActivity == null) {
            return false;
        }
        // isDestroyed exists only from API 17, so older releases check isFinishing alone.
        if (Build.VERSION.SDK_INT >= 17) {
            return !mActivity.isDestroyed() && !mActivity.isFinishing();
        } else {
            return !mActivity.isFinishing();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a focus gain re-applies the flags; losing focus leaves the bars as they are.
        if (hasFocus) {
            // 隐藏导航栏和状态栏
            hideNavigationBar();
        }
    }

    private void hideNavigationBar() {
        final View decorView = getWindow().getDecorView();
        // This snippet hides the system bars.
        final int hideBar =
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide nav bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // Hide status bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        // Bars only show transiently after a swipe
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Replaces the whole visibility value rather than ORing into it as onCreate does.
        decorView.setSystemUiVisibility(hideBar);
        //监听底部虚拟按键的变化。（系统的虽拟按键会在你触碰到底部时自动弹出,进行操作后,又会自动消失,消失后,可通过此监听到,再次让其隐藏）
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // A cleared FULLSCREEN bit means the bars came back, so the full flag set
                        // is applied again. Each focus gain registers this listener again,
                        // replacing the previous one.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(hideBar);
                        }
                    }
                }
        );
    }

}
