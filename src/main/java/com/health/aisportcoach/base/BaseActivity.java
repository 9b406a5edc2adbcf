/*
 * Base screen for the app's landscape, full-screen activities. onCreate sets up the window,
 * records the activity with ActivityManager and registers a broadcast receiver that closes the app
 * on the home key, a silo change or screen off. Unless needContenView returns false, it then
 * inflates a shared shell holding a content frame, a loading overlay and an on-screen direction
 * pad. It puts the subclass layout from getLayoutId into that frame, calls findViews, registers
 * with EventBus and finally calls onCreated, so subclasses supply those three abstract steps in
 * that order. Lifecycle overrides keep EventBus, page statistics and the network-lost dialog in
 * step, and onDestroy undoes the receiver, EventBus and ActivityManager entries.
 */
package com.health.aisportcoach.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.health.aisportcoach.R;
import com.health.aisportcoach.manager.ActivityManager;
import com.health.aisportcoach.manager.permissons.PermissionKit;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.activity.MainActivity;
import com.health.aisportcoach.ui.dialog.NorHorizontalButtonDialog;
import com.health.aisportcoach.util.DateUtil;
import com.health.aisportcoach.util.DisplayUtils;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.ToastUtils;
import com.health.aisportcoach.util.VirturlKeyPadCtr;
import com.health.aisportcoach.util.statistics.StatisticsAgent;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends RxFragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback, OnBackPressedObservable {

    /**
     * Taken from the runtime subclass, so each subclass logs under its own simple name.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Set to this activity in onCreate and null before that.
     */
    public Context mContext;
    protected ActivityManager mActivityManager;
    /**
     * The overlay and content frame come from the shared shell and stay null when needContenView
     * returns false, so the loading helpers must not be used on such screens.
     */
    private FrameLayout mFlLoading;
    private FrameLayout mFlContent;
    private ProgressBar progressBar;

    //虚拟按键控制栏views
    private View mRlContrl;
    private View leftButton;
    private View rightButton;
    private View upButton;
    private View downButton;
    private View okButton;


    /**
     * Created once and reused; it is registered in onCreate and unregistered in onDestroy.
     */
    private HomeWatcherReceiver mHomeWatcherReceiver;
    private AnimationDrawable loadingDrawable;
    /**
     * Only one observer is held, and registering another replaces the previous one.
     */
    protected OnBackPressedObserver onBackPressedObserver;
    /* 网络断开dialog */
    private NorHorizontalButtonDialog networkDialog;
    /**
     * Rebuilt with a start time on every onResume and given an exit time in onPause, so onPause
     * depends on onResume having run first.
     */
    public Map<String, String> eventParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The translucent status flag exists only from API 19, so older systems skip it; it is set
        // before super.onCreate, while the fullscreen flag is set after.
        if (Build.VERSION.SDK_INT >= 19) {
            // 透明状态栏
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        super.onCreate(savedInstanceState);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  //横屏

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示


        mActivityManager = ActivityManager.getInstance();
        mContext = this;

        // Pushed on every creation and removed again in onDestroy.
        mActivityManager.pushActivity(this);

        // This runs before the needContenView branch, so even screens without the shared shell
        // register the receiver.
        registerHomeWatcherAction();
        // Screens that opt out get no shell, no findViews and no EventBus registration here, and
        // onCreated runs straight away.
        if (!needContenView()) {
            onCreated(savedInstanceState);
            return;
        }

        getWindow().getDecorView().setBackgroundResource(R.drawable.bg_all);
        // Every focus change anywhere in the window goes to onBaseGlobalFocusChanged, which does
        // nothing unless a subclass overrides it.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                onBaseGlobalFocusChanged(oldFocus, newFocus);
            }
        });
        setContentView(R.layout.activity_base);

        mFlContent = findViewById(R.id.fl_content);
        progressBar = findViewById(R.id.progress_loading);
        mFlLoading = findViewById(R.id.fl_loading);


        //虚拟按键控制栏
        mRlContrl = findViewById(R.id.rl_contrl);
        leftButton = findViewById(R.id.tv_left);
        rightButton = findViewById(R.id.tv_right);
        upButton = findViewById(R.id.tv_up);
        downButton = findViewById(R.id.tv_down);
        okButton = findViewById(R.id.tv_ok);

        // The direction pad is shown only when GlobalUtils says so; its five buttons forward their
        // clicks to VirturlKeyPadCtr.
        mRlContrl.setVisibility(GlobalUtils.isShowVirtrulControl() ? View.VISIBLE : View.GONE);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VirturlKeyPadCtr.leftClick();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VirturlKeyPadCtr.rightClick();
            }
        });

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VirturlKeyPadCtr.upClick();
            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VirturlKeyPadCtr.downClick();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VirturlKeyPadCtr.okClick();
            }
        });

        // The subclass layout must be in the content frame before findViews looks its views up.
        addContentView(getLayoutId());
        findViews();
        //注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Compares the current time with a fixed moment built from the literal arguments; once
        // past it, the screen shows a toast and finishes without ever calling onCreated.
        long time=DateUtil.getTimeMillis(2020,11,23,0,0,0);
        if (System.currentTimeMillis() > time) {
            showToast("试用期已过，请联系商务");
            finish();
            return;
        }

        onCreated(savedInstanceState);
    }

    /**
     * Inflated with a null parent, so the root's own layout params are dropped and replaced by
     * match-parent ones in the overload below.
     */
    private void addContentView(int layoutId) {
        addContentView(this.getLayoutInflater().inflate(layoutId, null));
    }

    private void addContentView(View view) {

        mFlContent.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    protected boolean needContenView() {
        return true;
    }


    protected abstract void onCreated(Bundle savedInstanceState);


    protected abstract int getLayoutId();


    protected abstract void findViews();

    /**
     * Register actions for home watcher
     */
    private void registerHomeWatcherAction() {
        if (mHomeWatcherReceiver == null) {
            mHomeWatcherReceiver = new HomeWatcherReceiver();
        }

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.jamdeo.tv.systemui.SILO_CHANGED");
        registerReceiver(mHomeWatcherReceiver, filter);
    }

    private void unRegisterHomeWatcherAction() {
        // There is nothing to undo if the receiver was never created.
        if (mHomeWatcherReceiver == null) {
            return;
        }

        unregisterReceiver(mHomeWatcherReceiver);
    }

    /**
     * Home key / silo change / screen off watcher
     */
    private class HomeWatcherReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A close-system-dialogs broadcast exits only when its reason extra is the home key;
            // other reasons, or missing extras, are only logged.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                Log.d("HomeWatcherReceiver", "action");
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String reason = extras.getString("reason");
                    if ("homekey".equals(reason)) {
                        // Home Button
                        Log.d("HomeWatcherReceiver", "exit");
                        exitApp();

                    }
                } else {
                    Log.d("HomeWatcherReceiver", "bundle null");
                }
            } else if ("com.jamdeo.tv.systemui.SILO_CHANGED".equals(action)) {
                // A silo change exits unless the new silo is the TV settings package; a broadcast
                // with no extras also exits.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String current_silo = bundle.getString("jamdeo_current_silo");
                    if ("com.android.tv.settings".equals(current_silo)) {
                        //Do Nothing
                        return;
                    }
                }

                exitApp();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Screen off always exits.
                exitApp();
            }
        }
    }


    /**
     * Full loading state: the overlay is shown and the content is hidden.
     */
    protected void showLoading() {
        mFlLoading.setVisibility(View.VISIBLE);
        mFlContent.setVisibility(View.GONE);
    }

    /**
     * The overlay turns transparent and the content stays visible, so the loader sits over the
     * current page; the transparent background stays until showLoadingBg sets one again.
     */
    protected void showLoadingNoBg() {
        mFlLoading.setBackgroundColor(Color.TRANSPARENT);
        mFlLoading.setVisibility(View.VISIBLE);
        mFlContent.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the shell background on the overlay and leaves the content frame's visibility as it
     * was.
     */
    protected void showLoadingBg() {
        mFlLoading.setBackgroundResource(R.drawable.bg_all);
        mFlLoading.setVisibility(View.VISIBLE);
    }


    protected void hideLoading() {

        // Any held loading animation is stopped and dropped before the overlay is hidden and the
        // content is shown again.
        if (loadingDrawable != null) {
            loadingDrawable.stop();
            loadingDrawable = null;
        }
        mFlLoading.setVisibility(View.GONE);
        mFlContent.setVisibility(View.VISIBLE);
    }

    protected void showToast(String toast) {
        ToastUtils.getInstance().customToast(toast);
    }

    public int color(int id) {
        return ContextCompat.getColor(mContext, id);
    }

    public int dpx(int id) {
        return DisplayUtils.getDimensionPxFromPxValue(id);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Collects each permission whose matching result is not granted; for example, permissions
        // {A, B} with results {granted, denied} give [B]. PermissionKit then receives the request
        // code, the full list and the denied list.
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {//未授权
                deniedPermissions.add(permissions[i]);
            }
        }
        PermissionKit.getInstance().requestPermissionsResult(requestCode, permissions, deniedPermissions);
    }

    @Override
    public void registerOnBackPressedObserver(OnBackPressedObserver onBackPressedObserver) {
        this.onBackPressedObserver = onBackPressedObserver;
    }

    @Override
    public void unRegisterOnBackPressedObserver(OnBackPressedObserver onBackPressedObserver) {
        // Clears the observer whatever argument is passed.
        this.onBackPressedObserver = null;
    }

    @Override
    public void onBackPressed() {
        // The observer sees the back key only while it holds focus, and it consumes the key only
        // by returning true; otherwise the normal back handling runs.
        if (onBackPressedObserver != null && onBackPressedObserver.containFocus() && onBackPressedObserver.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 返回App主页面
     */
    public void goMainActivity() {
        mActivityManager.popAllActivityExceptOne(MainActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again here because screens without the shell skip registration in onCreate.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        MLog.d("______onresume");

        // A new map on each resume keeps a page's start and exit times tied to the same visit.
        eventParams = new HashMap<>();
        eventParams.put("pageStartTime", String.valueOf(System.currentTimeMillis()));
        //统计开始
        StatisticsAgent.getInstance().getEvent().onPageStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventParams.put("pageExitTime", String.valueOf(System.currentTimeMillis()));
        //统计结束
        StatisticsAgent.getInstance().getEvent().onPageEnd(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The network dialog is dismissed and dropped whenever the screen stops, so the next
        // showNoNetworkDialog builds it again.
        hideNoNetworkDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it instead of the one that created
        // the activity.
        setIntent(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {

    }




    /**
     * 显示网络断开dialog
     */
    public void showNoNetworkDialog() {
        // One dialog is reused while it exists, and its info is set and shown only when it is not
        // already showing, so repeated calls do not stack dialogs; every call is still logged.
        if (networkDialog == null) {
            networkDialog = new NorHorizontalButtonDialog(mContext);
        }
        if (!networkDialog.isShowing()) {
            // The left button, which gets focus by default, opens settings through
            // afertRedirectSettings, and the right button exits the app.
            networkDialog.setDialogInfo("网络连接失败，请检查网络设置", "", "去网络设置", "退出应用", new NorHorizontalButtonDialog.OnButtonClickListener() {
                @Override
                public void onLeftClick() {
                    afertRedirectSettings();
                }

                @Override
                public void onRightClick() {
                    exitApp();
                }
            }, NorHorizontalButtonDialog.FocusButton.LEFT, false);
            networkDialog.show();
        }

        MLog.e("_______show no network dialog");
    }

    /**
     * 隐藏网络断开dialog
     */
    protected void hideNoNetworkDialog() {
        // Nulled after dismissing so the next show builds a fresh dialog; a dialog that exists but
        // is hidden is kept.
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
            networkDialog = null;
        }
    }

    protected void afertRedirectSettings() {
        //当只显示去网络设置的操作，没有退出应用的操作时，可以重写该事件，覆写响应策略
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    protected void exitApp(){
        MApplication.getInstance().forceCloseApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The guard covers screens that finished or opted out before EventBus registration took
        // place.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        unRegisterHomeWatcherAction();

        mActivityManager.removeActivity(this);
        ImageLoadHelper.clear(this);


    }


    /**
     * 是否开启屏保
     */
    protected boolean isOpenScreenSaver() {
        return true;
    }

    /**
     * 判断当前页面上是否有在播放视频
     *
     * @return 默认返回false
     */
    public boolean isVideoPlaying() {
        return false;
    }


    public void onBaseGlobalFocusChanged(View oldFocus, View newFocus) {
    }

}
