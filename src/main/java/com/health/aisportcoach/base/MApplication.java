/*
 * Runs the app's startup and memory handling inside the Tinker application wrapper, which calls
 * these methods as its lifecycle hooks. onBaseContextAttached installs MultiDex and Tinker first.
 * onCreate then publishes the singleton, fills GlobalUtils with the server URL, flags, keys and
 * image scale, and starts analytics, Bugly, logging, the coach SDK, screen sizing, a network
 * watcher and the HTTP client, ending with a player-config request. Trim callbacks clear Glide
 * caches and record the level that getImageScale reads; at moderate pressure the activities are
 * popped and the process is killed on the main thread.
 */
package com.health.aisportcoach.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.facebook.stetho.Stetho;
import com.health.HealthSportCoachSdk;
import com.health.aisportcoach.callback.HealthCallBack;
import com.health.aisportcoach.entity.integrated.AppParamEntity;
import com.health.aisportcoach.manager.ActivityManager;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.NetWatchdog;
import com.health.aisportcoach.util.SPUtil;
import com.health.analytics.HealthAnalyticsSdk;
import com.health.analytics.utils.Configure;
import com.health.net.RenlaRioHttp;
import com.health.net.parame.ExecuteParam;
import com.health.net.parame.InitParam;
import com.health.player.util.PlayerConfigUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

import me.jessyan.autosize.AutoSize;

/**
 * Application logic, run through Tinker's application wrapper.
 */
public class MApplication extends DefaultApplicationLike {
    private static final String TAG = "MApplication";
    /**
     * Set in onCreate and returned by getInstance, so it stays null until onCreate has run.
     */
    private static MApplication mApplication;
    /**
     * These public flags are reset to false at the start of each onCreate.
     */
    public boolean serviceAdHasShown = false;
    public boolean homeAdHasShown = false;
    public boolean communityAdHasShown = false;
    public static boolean isKFSDK = false;

    private NetWatchdog netWatchdog;
    /**
     * Bound to the main looper in the constructor, so the runnables in forceCloseApp run on the
     * main thread whichever thread calls it.
     */
    private Handler mainHandler;
    /**
     * Holds the last level passed to onTrimMemory. It starts at 0, which getImageScale treats like
     * any level other than running-low.
     */
    private int mLastMemoryStates;

    public MApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void registerActivityLifecycleCallback(android.app.Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first, so getInstance returns this object from here on.
        mApplication = this;
        registerActivityLifecycleCallback(new ActivityLifecycleListener());

        serviceAdHasShown = false;
        homeAdHasShown = false;
        communityAdHasShown = false;

        // Runs ahead of the GlobalUtils setup below, so the Umeng channel is already stored in
        // GlobalUtils before any later step here.
        initUMengSDK();
        GlobalUtils.setContext(getApplication());
        // One server URL is pushed to the app's GlobalUtils, the video-play module's GlobalUtils
        // and the analytics Configure. It is empty when the manifest has none.
        String serverUrl = getServerUrl();
        GlobalUtils.setServerUrl(serverUrl);
        com.health.videoplay.util.GlobalUtils.setServerUrl(serverUrl);
        Configure.setServerUrl(serverUrl);

        GlobalUtils.setDebug(false);
        GlobalUtils.setIsContentOnly(false);
        GlobalUtils.setIsLowMatch(false);
        GlobalUtils.setShowVirtrulControl(false);

        // The Glide module's sizeMultiplier reads this value. On a low-match channel, 0.8 makes a
        // 1000x500 target load at 800x400; on any other channel images load at full size.
        GlobalUtils.setGlobalImageScale(GlobalUtils.isLowMatchChannel() ? 0.8f : 1f);
        GlobalUtils.setNopic(false);
        // Circle mode is the inverse of the stored skeleton preference, which defaults to true, so
        // with nothing saved circle mode is off. initSdk passes this value on.
        GlobalUtils.setCircleMode(!SPUtil.getBoolean("PREF_CAMERA_DRAW_SKELETON", true));
        GlobalUtils.setShowPoint(false);

        String appId;
        String sdkKey ;
        String privateKey;
        // isDebug() is read after setDebug(false) above, so this branch follows that setting. The
        // same flag also switches Stetho, analytics, Bugly and the coach SDK into debug mode.
        if (GlobalUtils.isDebug()) {
            Stetho.initializeWithDefaults(getApplication());
            appId = "YOUR_DEBUG_APP_ID";
            sdkKey = "YOUR_DEBUG_API_KEY";
            privateKey = "YOUR_PRIVATE_KEY";
        } else {
            appId = "YOUR_APP_ID";
            sdkKey = "YOUR_API_KEY";
            privateKey = "YOUR_PRIVATE_KEY";
        }

        HealthAnalyticsSdk.init(getApplication(),appId, privateKey, GlobalUtils.isDebug());
        // Uses the stored device id, or the literal fallback when none has been saved.
        HealthAnalyticsSdk.setDeviceId(SPUtil.getString("PREF_DEVICEID", "devicesId"));
        // The app id and keys are kept in GlobalUtils, and the same app id and SDK key are handed
        // to initSdk below.
        GlobalUtils.setAppId(appId);
        GlobalUtils.setPrivateKey(privateKey);
        GlobalUtils.setApiKey(sdkKey);

        initAutoUpdate();
        initLogger();

        initSdk(appId, sdkKey);

        AutoSize.initCompatMultiProcess(getApplication());

        registerNetworkChange();

        // The HTTP client must be initialised before initAppParam, because that request goes
        // through the same RenlaRioHttp singleton.
        initHealthHttp();
        initAppParam();
    }

    /**
     * Each callback acts only on ActivityManager's current activity, and only when it is a
     * BaseActivity that has not been destroyed; in every other case the change is only logged.
     */
    private void registerNetworkChange() {
        netWatchdog = new NetWatchdog(getApplication());
        netWatchdog.setNetChangeListener(new NetWatchdog.NetChangeListener() {
            @Override
            public void onNetDisconnected() {
                Log.d("netWatchdog", "onNetDisconnected");
                Activity activity = ActivityManager.getInstance().currentActivity();
                if (activity != null && activity instanceof BaseActivity && !activity.isDestroyed()) {
                    ((BaseActivity) activity).showNoNetworkDialog();
                }
            }

            @Override
            public void onNetConnected() {
                Log.d("netWatchdog", "Connected");
                Activity activity = ActivityManager.getInstance().currentActivity();
                if (activity != null && activity instanceof BaseActivity && !activity.isDestroyed()) {
                    ((BaseActivity) activity).hideNoNetworkDialog();
                }
            }
        });
        // Started here and stopped only by unregisterNetworkChange, which forceCloseApp calls.
        netWatchdog.startWatch();
    }

    private void initHealthHttp(){
        // Builds the client config from GlobalUtils.getPreUrl with a SimpleInterpolation added and
        // debug off, then hands it to the RenlaRioHttp singleton.
        InitParam bulid = new InitParam.Builder()
                .baseUrl(GlobalUtils.getPreUrl())
                .addInterpolationRequest(new SimpleInterpolation())
                .debug(false)
                .build();
        //init http sdk
        RenlaRioHttp.getInstance().init(bulid, getApplication());
    }

    /**
     * Posts the device brand, device name and OS release to the player-info endpoint and stores
     * the returned player settings.
     */
    public void initAppParam(){
        // add request param
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("manufacturer", Build.BRAND);
        paramMap.put("modelType", Build.DEVICE);
        paramMap.put("systemVersion", Build.VERSION.RELEASE);

        ExecuteParam build1 = new ExecuteParam.Builder()
                .requestType(ExecuteParam.RequestType.post)
                .url("v3/palyer/info/find.do")
                .parame(paramMap)
                .bulid(null);
        RenlaRioHttp.getInstance().execute(build1, new HealthCallBack<AppParamEntity>() {
            @Override
            protected void onHealthNetInfoCallBack(AppParamEntity entity) {
                // Player type and draw type are each saved only when non-empty, so an empty field
                // leaves PlayerConfigUtil's earlier value in place. A missing playVo changes
                // nothing, and errors are only logged.
                if (entity.getPlayVo()!=null){
                    Log.d("HealthTest","app->"+entity.getPlayVo().getPlayerName());
                    Log.d("HealthTest","app->"+entity.getPlayVo().getPlayerType());
                    if (!TextUtils.isEmpty(entity.getPlayVo().getPlayerType())){
                        Log.d("HealthTest","保存播放器类型");
                        PlayerConfigUtil.setPlayerType(entity.getPlayVo().getPlayerType());
                    }
                    if (!TextUtils.isEmpty(entity.getPlayVo().getDrawType())){
                        Log.d("HealthTest","保存渲染类型");
                        PlayerConfigUtil.setPlayerDrawType(entity.getPlayVo().getDrawType());
                    }
                }else {
                    Log.d("HealthTest","配置为空");
                }
            }

            @Override
            protected void onHealthNetInfoError(String errr) {
                Log.d("HealthTest","error->"+errr);
            }
        });

    }

    private void unregisterNetworkChange() {
        // Relies on registerNetworkChange having run in onCreate, since netWatchdog is created
        // there.
        netWatchdog.stopWatch();
    }

    private void initUMengSDK() {
        UMConfigure.init(getApplication(), 1, null);

        UMConfigure.setLogEnabled(false);
        // The channel read from Umeng's config is stored in GlobalUtils for the rest of startup.
        GlobalUtils.setChannel(AnalyticsConfig.getChannel(getApplication()));
        // 友盟手动捕获异常
        MobclickAgent.setCatchUncaughtExceptions(true);
        // In manual mode Umeng records pages only when code reports them.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }

    private void initLogger() {
        // methodCount 0 drops the call-stack lines, so each entry shows only its message under the
        // my_log tag.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // 是否显示线程信息，如果为true显示为PID
                .methodCount(0)         // 方法数
                .methodOffset(5)        // 方法偏移量
                .tag("my_log")   // 每个日志的全局标记。（可选，默认PRETTY_LOGGER）
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }

    private void initAutoUpdate() {
        //bugly初始化
        BuglyStrategy strategy = new BuglyStrategy();
        // Bugly gets the manifest channel from getChannelId and the debug flag from GlobalUtils.
        strategy.setAppChannel(getChannelId());
        strategy.setAppVersion("standard_1.0.0_g.1");
        Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", GlobalUtils.isDebug(),strategy);
    }

    /**
     * Finds this process's name by matching its pid against the running app processes, and returns
     * null when no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();

        android.app.ActivityManager activityManager = (android.app.ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (android.app.ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;

            }

        }

        return null;
    }


    public static MApplication getInstance() {
        return mApplication;
    }


    public void initSdk(String appId, String apiKey) {
        // Passes on the circle mode and show-point values set in onCreate. On success the SDK also
        // gets the low-match flag; a failure is only logged with its code.
        HealthSportCoachSdk.init(getApplication(),appId, apiKey, GlobalUtils.isDebug()
        ,null, GlobalUtils.getCircleMode(), GlobalUtils.isShowPoint(),new HealthSportCoachSdk.InitListener() {
            @Override
            public void onInitFalid(String code) {
                MLog.d("initSdk","errorinfo="+code);
            }

            @Override
            public void onInitSuccess() {
                MLog.d("initSdk","onInitSuccess");
                HealthSportCoachSdk.getInstance().setIsLowMatch(GlobalUtils.isLowMatchChannel());
            }
        });
    }


    /**
     * Reads UMENG_CHANNEL from the manifest meta-data and keeps oneself when the lookup throws,
     * for example when there is no meta-data. A missing key with meta-data present yields the text
     * null.
     */
    public String getChannelId() {
        String channelIda;
        // default is oneself
        channelIda = "oneself";
        ApplicationInfo appInfo = null;
        try {
            appInfo = getApplication().getPackageManager().getApplicationInfo(getApplication().getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                channelIda = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
            }
        } catch (ClassCastException ce) {
            if (appInfo != null) {
                channelIda = "" + appInfo.metaData.getString("UMENG_CHANNEL");
            }
        } catch (Exception e) {
            // do nothing
        }
        return channelIda;
    }


    /**
     * The server setting (meta-data SERVER_URL): every base address points there when it is set.
     */
    public String getServerUrl() {
        try {
            ApplicationInfo appInfo = getApplication().getPackageManager().getApplicationInfo(getApplication().getPackageName(),
                    PackageManager.GET_META_DATA);
            // Absent meta-data and a missing key both give an empty string, as does a failed
            // package lookup.
            return appInfo.metaData == null ? "" : appInfo.metaData.getString("SERVER_URL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory caches when the system signals low memory.
        Glide.get(getApplication()).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Stored before the level is handled, so getImageScale always reflects the latest call.
        mLastMemoryStates = level;
        MLog.d(TAG, "onTrimMemory: level=" + level);
        // UI hidden clears Glide's memory and moderate closes the app. Every level, these two
        // included, is then passed on to Glide's own trimMemory.
        if (level == Application.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(getApplication()).clearMemory();
        } else if (level == Application.TRIM_MEMORY_MODERATE) {
            forceCloseApp();
        }

        Glide.get(getApplication()).trimMemory(level);
    }

    /**
     * Both runnables go on the main looper. The first stops the watchdog and pops the activities;
     * the second kills the process 350 ms later, so the teardown is queued ahead of the kill.
     */
    public void forceCloseApp(){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                unregisterNetworkChange();
                ActivityManager.getInstance().popAllActivity();
            }
        });
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                },350);
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public float getImageScale(){
        // Only the running-low level lowers the scale to 0.6. The value returns to 1.0 once any
        // other level is recorded.
        if (mLastMemoryStates != Application.TRIM_MEMORY_RUNNING_LOW) {
            return 1.0F;
        } else {
            return 0.6F;
        }
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed before Tinker and before onCreate, so classes from secondary dex
        // files can load during startup.
        MultiDex.install(base);
        Beta.installTinker(this);
    }
}
