/*
 * Downloads and prepares the workout media for a session, once a single shared instance has been
 * set up through the static init methods. Construction stores the app credentials and flags in
 * GlobalUtils, checks runtime permissions, copies a bundled asset on the file thread and
 * configures FileDownloader; the InitListener hears the result. Each init*File method fetches one
 * course type from SportPlanApi, collects the zip URLs whose marker files are missing from the
 * video cache into unDownSet, and reports through NeedDownloadListener. downLoadVideo then
 * downloads that queue one URL at a time, unpacks each archive into the video cache and reports
 * progress, completion or failure through IDownloadListener.
 */
package com.health;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.health.videoplay.api.SportPlanApi;
import com.health.videoplay.common.MLog;
import com.health.videoplay.ui.bean.JWCourseModel;
import com.health.videoplay.ui.bean.LDCourseModel;
import com.health.videoplay.ui.bean.OnlineVideoInfoModel;
import com.health.videoplay.ui.bean.SportChallengeExcuteModel;
import com.health.videoplay.ui.bean.SportExecuteModel;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.util.GlobalUtils;
import com.health.videoplay.util.RequestResultListener;
import com.health.videoplay.util.SPUtil;
import com.health.videoplay.util.StringUtils;
import com.health.videoplay.util.ThreadManager;
import com.renlario.opengl.ResourceHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HealthSportCoachSdk {
    /**
     * Number of URLs in the queue when downLoadVideo started; it is the denominator for overall
     * progress and is not changed while the queue drains.
     */
    int downAllCount;
    private WeakReference<Context> mActivity;
    /**
     * Download queue; index 0 is always the URL being fetched, and a URL leaves the list only
     * after it has been unpacked, so a retry or a resume restarts the same URL.
     */
    List<String> downList = new ArrayList<>();
    /**
     * URLs found missing by the last init*File call; being a set, a URL shared by several nodes is
     * queued only once.
     */
    Set<String> unDownSet = new HashSet<>();
    /**
     * Attempts made on the current head URL; it goes back to 0 after any success or after giving
     * up.
     */
    int retryTimes = 0;
    private InitListener mInitListener;
    private Context mContext;
    private String mAppId;
    private String mAppSecret;
    private NeedDownloadListener mNeedDownloadListener;
    /**
     * True初始化完成
     */
    private boolean isInitSuccess = false;

    /**
     * Every GlobalUtils value is set before the later steps run, because initFileDownloader reads
     * GlobalUtils.isDebug() and the download and file code reads the context from GlobalUtils.
     * mInitListener is assigned before initPermissons, so a permission failure is reported
     * synchronously on the caller's thread during construction.
     */
    private HealthSportCoachSdk(Context c, String appId, String appSecret, boolean isDebug, String callbackUrl, boolean isCircleMode, boolean showPoint, InitListener l) {
        this.mContext = c;
        this.mAppId = appId;
        this.mAppSecret = appSecret;
        this.mInitListener = l;
        GlobalUtils.setAppId(mAppId);
        GlobalUtils.setPrivateKey(mAppSecret);
        GlobalUtils.setContext(mContext);
        GlobalUtils.setCallbackUrl(callbackUrl);
        GlobalUtils.setDebug(isDebug);
        GlobalUtils.setCircleMode(isCircleMode);
        GlobalUtils.setShowPoint(showPoint);
        initPermissons(c);
        copyFiles();
        initFileDownloader();
        SkinManager.getInstance().init(mContext);
    }

    /**
     * Takes showPoint, isCircleMode and callbackUrl in a different order from the main constructor
     * and passes each one to its matching parameter, with no InitListener.
     */
    private HealthSportCoachSdk(Context context, String appId, String appSecret, boolean debug, boolean showPoint, boolean isCircleMode, String callbackUrl
    ) {
        this(context, appId, appSecret, debug, callbackUrl, isCircleMode, showPoint, null);

    }

    /**
     * Becomes true only after the asset copy in copyFiles has finished on the file thread, so
     * right after the first init call it is normally still false.
     */
    public boolean hasInit() {
        return isInitSuccess;
    }

    /**
     * Throws instead of creating an instance, because the instance needs the credentials that only
     * init receives.
     */
    public static HealthSportCoachSdk getInstance() {
        if (mSpvSdk == null) {
            throw new RuntimeException("HeathAiSDK must be init before call getInstance().");
        }
        return mSpvSdk;
    }

    /**
     * 单例模式
     */
    private static HealthSportCoachSdk mSpvSdk;

    /**
     * Clears the ready flag first so that hasInit reports false while the copy runs. The
     * ResourceHelper flag for slot 1 records that the asset was copied once. isInitSuccess is set
     * before the success callback is posted to the main handler, so hasInit already returns true
     * inside onInitSuccess. Any exception clears the flag and reports onInitFalid on the main
     * thread.
     */
    private void copyFiles() {
        isInitSuccess = false;
        ThreadManager.executeOnFileThread(new Runnable() {
            @Override
            public void run() {
                String filesdir;
                try {
                    if (!ResourceHelper.isResourceReady(mContext, 1)) {
                        filesdir = FileUtils.getStorageFilesDir(mContext);
                        FileUtils.copyAssets(mContext.getAssets(), "1.bin", filesdir);
                        ResourceHelper.setResourceReady(mContext, true, 1);
                    }
                    filesdir = FileUtils.getStorageFilesDir(mContext);
                    FileUtils.copyAssets(mContext.getAssets(), "1.bin", filesdir);
                    isInitSuccess = true;
                    if (mInitListener != null) {
                        ThreadManager.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mInitListener.onInitSuccess();
                            }
                        });
                    }
                } catch (Exception e) {
                    isInitSuccess = false;
                    e.printStackTrace();
                    if (mInitListener != null) {
                        ThreadManager.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mInitListener.onInitFalid("files copy failed");
                            }
                        });

                    }
                }
            }
        });

    }

    /**
     * 初始化SDK 主入口
     *
     * @param context   Context  全局的application
     * @param appId     String  开发者申请到的appId
     * @param appSecret String  开发者申请到的约定的令牌
     */
    public static void init(Context context, String appId, String appSecret, boolean isDebug, String callbackUrl, boolean isCircleMode, boolean showPoint) {
        // Same as the eight-argument init with no listener; because init always replaces the
        // stored listener, this also removes a listener that an earlier call set.
        init(context, appId, appSecret, isDebug, callbackUrl, isCircleMode, showPoint, null);
    }

    /**
     * 初始化SDK 主入口
     *
     * @param context   Context  全局的application
     * @param appId     String  开发者申请到的appId
     * @param appSecret String  开发者申请到的约定的令牌
     */
    public static void init(Context context, String appId, String appSecret, boolean isDebug, String
            callbackUrl, boolean isCircleMode, boolean showPoint, InitListener initListener) {
        // Both credentials are checked on every call, even when the instance already exists, so an
        // empty value throws before anything else happens.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            throw new RuntimeException("please set right app info (appId,appSceret");
        }
        // Double-checked locking makes only the first call build the instance; later calls with
        // other appIds, flags or callback URLs leave the stored values unchanged.
        if (mSpvSdk == null) {
            synchronized (HealthSportCoachSdk.class) {
                if (mSpvSdk == null) {
                    mSpvSdk = new HealthSportCoachSdk(context, appId, appSecret, isDebug, callbackUrl, isCircleMode, showPoint, initListener);
                }
            }
        }
        // The latest caller's listener replaces the earlier one. If the copy has already finished,
        // onInitSuccess fires at once on the caller's thread; otherwise copyFiles posts it later
        // to the main thread.
        mSpvSdk.mInitListener = initListener;
        if (mSpvSdk.hasInit()) {
            if (mSpvSdk.mInitListener != null) {
                mSpvSdk.mInitListener.onInitSuccess();
            }
        }
    }


    /**
     * Logging follows the debug flag, and both the connect and read timeouts are 15000 ms (15 s)
     * for every download task. The application context is cast to Application because
     * FileDownloader's setup takes one.
     */
    private void initFileDownloader() {
        FileDownloadLog.NEED_LOG = GlobalUtils.isDebug();
        FileDownloader.setupOnApplicationOnCreate((Application) mContext.getApplicationContext())
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15000) // set connection timeout.
                        .readTimeout(15000) // set read timeout.
                ))
                .commit();
    }

    /**
     * Receives progress, completion and error events from the shared FileDownloadSampleListener;
     * each event checks it for null, so events are dropped while no listener is set.
     */
    private IDownloadListener mDownloadListener;

    public void setDownloadListener(IDownloadListener iDownloadListener) {
        this.mDownloadListener = iDownloadListener;
    }

    public IDownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    /**
     * This removes the cached video files and the SDK's preferences, including the download
     * history string; the app's preferences stay.
     */
    public void clearCache() {
        FileUtils.delete(FileUtils.getVideoFileCache());
        SPUtil.clear();
    }

    /**
     * Passed to FileUtils.unzipFile for every archive in the queue; it is true only after
     * initVideoFile, and each other init*File method clears it.
     */
    private boolean needDecode = true;

    /**
     * Resets the queue, replaces the listener and fetches the plan course. A node's zipUrl is
     * queued when its action video is missing from the video cache, and the course-wide bgZipUrl
     * is queued when any node's background audio is missing. The group voice pack and the feedback
     * voice pack are each checked through one marker file. For example, three nodes that share one
     * missing background track add bgZipUrl to the set only once.
     */
    public void initVideoFile(String actionCode, String token, String courseId, String planId, final String courseSeq, final NeedDownloadListener mNeedDownloadListener) {
        GlobalUtils.setUserId(actionCode);
        downList.clear();
        unDownSet.clear();
        this.mNeedDownloadListener = mNeedDownloadListener;
        needDecode = true;
        SportPlanApi.getCourseExecuteInfo(actionCode, token, courseId, planId, new RequestResultListener() {
            @Override
            public void onError(String message) {
                super.onError(message);
                if (HealthSportCoachSdk.this.mNeedDownloadListener != null) {
                    HealthSportCoachSdk.this.mNeedDownloadListener.onNeedDownloadError(-1, message);
                }
            }

            @Override
            public void onJsonResData(JSONObject object) {
                super.onJsonResData(object);
                SportExecuteModel model = object.toJavaObject(SportExecuteModel.class);

                // courseSeq is copied into the model so that it travels in the JSON string given
                // to onNeedDownload.
                model.courseSeq = courseSeq;

                for (SportExecuteModel.NodeAxisEntity mSportExecuteModel : model.nodeAxis) {
                    if (!FileUtils.fileExists(FileUtils.getVideoFileCache() + "/" + mSportExecuteModel.actionVideo.name)) {
                        if (!TextUtils.isEmpty(mSportExecuteModel.zipUrl)) {
                            unDownSet.add(mSportExecuteModel.zipUrl);
                        }
                    }
                    if (!FileUtils.fileExists(FileUtils.getVideoFileCache() + "/" + mSportExecuteModel.bgAudio.name)) {
                        if (!TextUtils.isEmpty(model.bgZipUrl)) {
                            unDownSet.add(model.bgZipUrl);
                        }
                    }
                }
                if (!FileUtils.fileExists(FileUtils.getVideoFileCache() + "/group.mp3")) {
                    if (!TextUtils.isEmpty(model.actionVoiceZipUrl)) {
                        unDownSet.add(model.actionVoiceZipUrl);
                    }
                }
                if (!FileUtils.fileExists(FileUtils.getVideoFileCache() + "/左臂抬高.mp3")) {
                    if (!TextUtils.isEmpty(model.voiceFeedbackZipUrl)) {
                        unDownSet.add(model.voiceFeedbackZipUrl);
                    }
                }
                // The listener is read from the field when the response arrives, so a call to
                // removeNeedDownloadListener made before then suppresses this report.
                if (HealthSportCoachSdk.this.mNeedDownloadListener != null) {
                    HealthSportCoachSdk.this.mNeedDownloadListener.onNeedDownload(!unDownSet.isEmpty(), JSON.toJSONString(model));
                }
            }
        });
    }

    /**
     * Challenge courses keep the common audio in publicResourceZipUrl, and the transition audio of
     * the first node stands for that whole pack. For that reason nodeAxis must hold at least one
     * entry, or get(0) throws inside the callback.
     */
    public void initChallengeVideoFile(final String actionCode, String token, String courseId, final NeedDownloadListener mNeedDownloadListener) {
        GlobalUtils.setUserId(actionCode);
        downList.clear();
        unDownSet.clear();
        this.mNeedDownloadListener = mNeedDownloadListener;
        needDecode = false;
        SportPlanApi.getChallengeCourseExecuteInfo(actionCode, token, courseId, new RequestResultListener() {
            @Override
            public void onError(String message) {
                super.onError(message);
                if (HealthSportCoachSdk.this.mNeedDownloadListener != null) {
                    HealthSportCoachSdk.this.mNeedDownloadListener.onNeedDownloadError(-1, message);
                }
            }

            @Override
            public void onJsonResData(JSONObject object) {
                super.onJsonResData(object);
                SportChallengeExcuteModel model = object.toJavaObject(SportChallengeExcuteModel.class);
                if (!FileUtils.fileExists(FileUtils.getVideoFileCache() + "/" + model.nodeAxis.get(0).transitionAudio.name)) {
                    if (!TextUtils.isEmpty(model.publicResourceZipUrl)) {
                        unDownSet.add(model.publicResourceZipUrl);
                    }
                }
                for (SportChallengeExcuteModel.NodeAxisModel mSportExecuteModel : model.nodeAxis) {
                    if (!FileUtils.fileExists(FileUtils.getVideoFileCache() + "/" + mSportExecuteModel.actionVideo.name)) {
                        if (!TextUtils.isEmpty(mSportExecuteModel.zipUrl)) {
                            unDownSet.add(mSportExecuteModel.zipUrl);
                        }
                    }
                }
                if (HealthSportCoachSdk.this.mNeedDownloadListener != null) {
                    HealthSportCoachSdk.this.mNeedDownloadListener.onNeedDownload(!unDownSet.isEmpty(), JSON.toJSONString(model));
                }
            }
        });
    }

    /**
     * No URL is added to unDownSet here, so isNeed comes from the set that was cleared just before
     * the request, and the parsed model is only passed back as JSON.
     */
    public void initJwVideoFile(final String actionCode, String token, String courseId, final NeedDownloadListener mNeedDownloadListener) {
        GlobalUtils.setUserId(actionCode);
        downList.clear();
        unDownSet.clear();
        this.mNeedDownloadListener = mNeedDownloadListener;
        needDecode = false;
        SportPlanApi.getJWCourseExecuteInfo(actionCode, token, courseId, new RequestResultListener() {
            @Override
            public void onError(String message) {
                super.onError(message);
                if (HealthSportCoachSdk.this.mNeedDownloadListener != null) {
                    HealthSportCoachSdk.this.mNeedDownloadListener.onNeedDownloadError(-1, message);
                }
            }

            @Override
            public void onJsonResData(JSONObject object) {
                super.onJsonResData(object);
                JWCourseModel model = object.toJavaObject(JWCourseModel.class);

                if (HealthSportCoachSdk.this.mNeedDownloadListener != null) {
                    HealthSportCoachSdk.this.mNeedDownloadListener.onNeedDownload(!unDownSet.isEmpty(), JSON.toJSONString(model));
                }
            }
        });
    }

    /**
     * The response is forwarded as raw JSON without being mapped to a model, and no URL is queued.
     */
    public void initRaceChallengeFile(final String actionCode, String token, String courseId, final NeedDownloadListener mNeedDownloadListener) {
        GlobalUtils.setUserId(actionCode);
        downList.clear();
        unDownSet.clear();
        this.mNeedDownloadListener = mNeedDownloadListener;
        needDecode = false;
        SportPlanApi.getRacerChallengeExecuteInfo(actionCode, token, courseId, new RequestResultListener() {
            @Override
            public void onError(String message) {
                super.onError(message);
                if (HealthSportCoachSdk.this.mNeedDownloadListener != null) {
                    HealthSportCoachSdk.this.mNeedDownloadListener.onNeedDownloadError(-1, message);
                }
            }

            @Override
            public void onJsonResData(JSONObject object) {
                super.onJsonResData(object);
                if (HealthSportCoachSdk.this.mNeedDownloadListener != null) {
                    HealthSportCoachSdk.this.mNeedDownloadListener.onNeedDownload(!unDownSet.isEmpty(), JSON.toJSONString(object));
                }
            }
        });
    }

    /**
     * Only the common-resource archive is considered, and tips_ok.mp3 serves as its marker file.
     */
    public void initLDVideoFile(final String actionCode, String token, String courseId, final NeedDownloadListener mNeedDownloadListener) {
        GlobalUtils.setUserId(actionCode);
        downList.clear();
        unDownSet.clear();
        this.mNeedDownloadListener = mNeedDownloadListener;
        needDecode = false;
        SportPlanApi.getLDCourseExecuteInfo(actionCode, token, courseId, new RequestResultListener() {
            @Override
            public void onError(String message) {
                super.onError(message);
                if (HealthSportCoachSdk.this.mNeedDownloadListener != null) {
                    HealthSportCoachSdk.this.mNeedDownloadListener.onNeedDownloadError(-1, message);
                }
            }

            @Override
            public void onJsonResData(JSONObject object) {
                super.onJsonResData(object);
                LDCourseModel model = object.toJavaObject(LDCourseModel.class);
                // The LD view plays its tips (tips_ok.mp3 ...) from the video cache; they come with
                // the common resources.
                if (!FileUtils.fileExists(FileUtils.getVideoFileCache() + "/tips_ok.mp3")) {
                    if (!TextUtils.isEmpty(model.commonResourceBackUrl)) {
                        unDownSet.add(model.commonResourceBackUrl);
                    }
                }
                if (HealthSportCoachSdk.this.mNeedDownloadListener != null) {
                    HealthSportCoachSdk.this.mNeedDownloadListener.onNeedDownload(!unDownSet.isEmpty(), JSON.toJSONString(model));
                }
            }
        });
    }

    /**
     * Runs the SportPlanApi call whose name ends in Sync and returns its JSON to the caller. Only
     * the user id is set; the download queue, the listener and needDecode are not changed.
     */
    public JSONObject initHealthPlanVideoFile(final String actionCode, String token, String courseId, String planId, final String courseSeq) {
        GlobalUtils.setUserId(actionCode);
        return SportPlanApi.getHealthPlanCourseInfoSync(actionCode, token, courseId, planId, courseSeq);

    }

    /**
     * Only the voice feedback pack is checked for this course type, using the same marker file as
     * initVideoFile.
     */
    public void initGroupVideoFile(final String actionCode, String token, String courseId, final NeedDownloadListener mNeedDownloadListener) {
        GlobalUtils.setUserId(actionCode);
        downList.clear();
        unDownSet.clear();
        this.mNeedDownloadListener = mNeedDownloadListener;
        needDecode = false;
        SportPlanApi.getCourseT20Info(actionCode, token, courseId, new RequestResultListener() {
            @Override
            public void onError(String message) {
                super.onError(message);
                if (HealthSportCoachSdk.this.mNeedDownloadListener != null) {
                    HealthSportCoachSdk.this.mNeedDownloadListener.onNeedDownloadError(-1, message);
                }
            }

            @Override
            public void onJsonResData(JSONObject object) {
                super.onJsonResData(object);
                OnlineVideoInfoModel model = object.toJavaObject(OnlineVideoInfoModel.class);
                if (!FileUtils.fileExists(FileUtils.getVideoFileCache() + "/左臂抬高.mp3")) {
                    // An empty voiceFeedbackZipUrl is not added to the set.
                    if (!TextUtils.isEmpty(model.voiceFeedbackZipUrl)) {
                        unDownSet.add(model.voiceFeedbackZipUrl);
                    }
                }
                if (HealthSportCoachSdk.this.mNeedDownloadListener != null) {
                    HealthSportCoachSdk.this.mNeedDownloadListener.onNeedDownload(!unDownSet.isEmpty(), JSON.toJSONString(model));
                }
            }
        });
    }

    /**
     * Both callbacks of a pending init*File request check this field for null, so after this call
     * the result of that request is discarded.
     */
    public void removeNeedDownloadListener() {
        mNeedDownloadListener = null;
    }

    public interface NeedDownloadListener {
        /**
         * isNeed is true when at least one URL was queued; the second argument carries the course
         * data as a JSON string, not an id.
         */
        void onNeedDownload(boolean isNeed, String pipeId);

        void onNeedDownloadError(int code, String message);
    }

    public interface IDownloadListener {
        void downloadStart();

        /**
         * The value is a percentage from 0 to 99 across the whole queue; the 100 percent state is
         * signalled only by downloadComplete.
         */
        void downloadProgress(float floatprogress);

        void downloadError(int code, String msg);

        void downloadComplete();

    }

    public interface InitListener {
        void onInitSuccess();

        void onInitFalid(String msg);
    }


    /**
     * Stops at the first permission that is not granted and reports onInitFalid once. Construction
     * then goes on, so the asset copy still runs and can report as well.
     */
    private void initPermissons(Context context) {
        String permissions[] = {
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        for (String per :
                permissions) {
            if (ActivityCompat.checkSelfPermission(context, per) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (mInitListener != null) {
                mInitListener.onInitFalid("no permissions");
            }
            return;
        }
    }

    /**
     * Id of the last started task; stopDownLoad treats 0 as meaning no download has started yet.
     */
    private int mDowloadId;

    private String mCurrentDownUrl;

    /**
     * The archive is saved in the storage cache under the file name taken from the URL, and the
     * false flag makes that path a file rather than a directory. The URL is set as the tag, and
     * every task shares one listener, so each callback works on whatever URL is at the head of
     * downList.
     */
    private void downVideoFile(final String url) {
        if (url == null) return;
        mCurrentDownUrl = url;
        File file = FileUtils.getStorageCacheFile(GlobalUtils.getContext(), FileUtils.getFileName(url));
        mDowloadId = FileDownloader.getImpl().create(url)
                .setPath(file.getPath(), false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)

                .addHeader("Content-Type", "application/zip")
                .setTag(url)
                .setListener(mDownloadSampleListener).start();

    }

    /**
     * A single listener instance serves every task, which is why its callbacks read the shared
     * queue and retry counter.
     */
    private FileDownloadSampleListener mDownloadSampleListener = new FileDownloadSampleListener() {
        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            // The file's percentage is computed in float so that soFarBytes * 100 is divided as a
            // real number. A result of 0 is not reported.
            int progress = (int) ((float) (soFarBytes * 100) / totalBytes);
            if (progress > 0) {
                // (downAllCount - downList.size()) counts the finished files, since the current
                // one is still in the list. For example, with 4 queued, 1 done and the current
                // file at 50 percent: (50 + 1 * 100) / 400 = 0.375, which is reported as 37.5.
                float float_progress = (float) (progress + (downAllCount - downList.size()) * 100) / (downAllCount * 100);
                // Capped so that progress callbacks never show a finished state before the last
                // archive has been unpacked.
                if (float_progress >= 0.99f) {
                    float_progress = 0.99f;
                }
                if (getDownloadListener() != null) {
                    getDownloadListener().downloadProgress(float_progress * 100);
                }
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            MLog.d("HealthSportCoachSdk", "completed:task.getPath()=" + task.getPath());
            try {
                // A path that does not end in zip is decoded in place rather than unpacked, and
                // the queue then advances as it does after a successful unzip.
                if (!task.getPath().endsWith("zip")) {
                    FileUtils.decode(task.getPath());
                    retryTimes = 0;
                    // The hash key of the finished URL is added to the front of a pipe-separated
                    // history in the SDK preferences. For example, "b" becomes "a|b" after URL a
                    // finishes.
                    SPUtil.putString("PREF_VIDEO_FILE_URL", StringUtils.getQiniuHashKey(task.getUrl()) + "|" + SPUtil.getString("PREF_VIDEO_FILE_URL", ""));
                    downList.remove(task.getUrl());
                    if (downList.size() > 0) {
                        downVideoFile(downList.get(0));
                    } else {
                        FileDownloader.getImpl().clearAllTaskData();
                        if (getDownloadListener() != null) {
                            getDownloadListener().downloadComplete();
                        }
                    }
                    return;
                }

                // Archives are extracted into the video cache, which is where the init*File
                // methods look for their marker files on the next run.
                boolean flag = FileUtils.unzipFile(task.getPath(), new File(FileUtils.getVideoFileCache()), needDecode);

                if (flag) {
                    retryTimes = 0;
                    // The archive is deleted only after a successful extract, and its URL is then
                    // removed from the queue, so the next head is a new URL.
                    FileUtils.deleteSDCardFolder(new File(task.getTargetFilePath()));
                    SPUtil.putString("PREF_VIDEO_FILE_URL", StringUtils.getQiniuHashKey(task.getUrl()) + "|" + SPUtil.getString("PREF_VIDEO_FILE_URL", ""));
                    downList.remove(task.getUrl());
                    if (downList.size() > 0) {
                        downVideoFile(downList.get(0));
                    } else {
                        if (getDownloadListener() != null) {
                            getDownloadListener().downloadComplete();
                        }
                    }
                } else {
                    MLog.d("down error\n" + task.getUrl() + "\n" + " 下载失败");
                    // A failed extract deletes the partial files and downloads the same head URL
                    // again. With retryTimes < 3 that allows three retries, so four attempts in
                    // all, before downloadError is reported.
                    FileUtils.deleteSDCardFolder(new File(task.getTargetFilePath()));
                    if (downList.size() > 0 && retryTimes < 3) {
                        retryTimes++;
                        downVideoFile(downList.get(0));
                    } else {
                        retryTimes = 0;
                        if (getDownloadListener() != null) {
                            getDownloadListener().downloadError(-1, "视频文件下载失败");
                        }
                    }
                }
            } catch (Exception e) {
                MLog.d("down error\n" + task.getUrl() + "\n" + e.getMessage());
                e.printStackTrace();
                FileUtils.deleteSDCardFolder(new File(task.getTargetFilePath()));
                if (downList.size() > 0 && retryTimes < 3) {
                    retryTimes++;
                    downVideoFile(downList.get(0));
                } else {
                    retryTimes = 0;
                    if (getDownloadListener() != null) {
                        getDownloadListener().downloadError(-1, "视频文件下载失败");
                    }
                }
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // Network failures use the same retry budget as unpack failures, because both share
            // retryTimes, which only a success resets.
            MLog.d("down error\n" + task.getUrl() + "\n" + e.getMessage());
            FileUtils.deleteSDCardFolder(new File(task.getTargetFilePath()));
            if (downList.size() > 0 && retryTimes < 3) {
                retryTimes++;
                downVideoFile(downList.get(0));
            } else {
                retryTimes = 0;
                if (getDownloadListener() != null) {
                    getDownloadListener().downloadError(-1, "视频文件下载失败");
                }
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }
    };

    /**
     * Needs an init*File call whose onNeedDownload has already arrived, because unDownSet is
     * filled in that callback. The init methods clear downList, and this method only appends to
     * it. downAllCount is fixed here for the progress math.
     */
    public void downLoadVideo() {
        downList.addAll(unDownSet);
        downAllCount = downList.size();
        if (downAllCount > 0) {
            downVideoFile(downList.get(0));
        }
    }

    /**
     * Pauses every FileDownloader task. The current URL stays at the head of downList, so
     * resumeDownLoad can start it again.
     */
    public void stopDownLoad() {
        if (mDowloadId != 0) {
            FileDownloader.getImpl().pauseAll();
        }
    }

    /**
     * Starts a new task for the head URL; when the queue is empty nothing happens.
     */
    public void resumeDownLoad() {
        if (downList != null && downList.size() > 0) {
            downVideoFile(downList.get(0));
        }
    }

    /**
     * Only stores the flag in GlobalUtils; nothing in this class reads it.
     */
    public void setIsLowMatch(boolean isLowMatch) {
        GlobalUtils.setIsLowMatch(isLowMatch);
    }


}
