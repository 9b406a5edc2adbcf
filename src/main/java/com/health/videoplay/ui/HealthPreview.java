/*
 * Plays a preview video on a loop, downloading it into a local cache first when it is not already
 * there. setPreviewVideoUrl checks the cache by the file name taken from the URL and either plays
 * the cached file or starts a FileDownloader task. The task's callbacks report progress to the
 * download listener, pass the finished file through FileUtils.decode and then play it. A failed
 * download or decode deletes the partial file and retries, up to a shared limit. retryTimes and
 * mCurrentDownUrl are shared across these callbacks and are reset or overwritten by each new
 * attempt.
 */
package com.health.videoplay.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.health.HealthSportCoachSdk;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.health.videoplay.common.MLog;
import com.health.videoplay.util.FileUtils;
import com.health.videoplay.widget.TextureVideoView;

import java.io.File;

/**
 * 健康部视频播放器
 */
@Deprecated
public class HealthPreview extends TextureVideoView {
    //下载状态监听
    private HealthSportCoachSdk.IDownloadListener mDownloadListener;
    private String mVideoName;//文件全名
    private String mVideoLocalPath;//本地视频文件地址
    private String mCurrentDownUrl;//下载地址
    private int mDowloadId;//下载任务id
    /**
     * Counts retries of the current URL. It is reset to 0 after a successful decode or after
     * giving up, so the next URL starts fresh.
     */
    private int retryTimes;//下载重试次数

    public HealthPreview(Context context) {
        this(context, null);
    }

    public HealthPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Together with the prepared listener below, any setVideoPath call starts playback on its
        // own as soon as the player is ready, and the video repeats.
        setLooping(true);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                start();
            }
        });
    }

    /**
     * 设置下载地址
     */
    public void setPreviewVideoUrl(String videoUrl) {
        mVideoName = FileUtils.getFileName(videoUrl);
        mVideoLocalPath = FileUtils.getVideoFileCache() + "/" + mVideoName;
        // A cache hit skips the network entirely and plays at once. In that case the download
        // listener receives no callbacks at all.
        if (!FileUtils.fileExists(mVideoLocalPath)) {
            downVideoFile(videoUrl);
        } else {
            setVideoPath(mVideoLocalPath);
        }

    }

    /**
     * 下载视频文件
     */
    private void downVideoFile(String mVideoUrl) {
        if (null == mVideoUrl) return;
        // Retries re-download this stored URL, so a newer call to setPreviewVideoUrl redirects any
        // retry to the newer URL.
        mCurrentDownUrl = mVideoUrl;
        File file = new File(FileUtils.getVideoFileCache() + File.separator + FileUtils.getFileName(mVideoUrl));
        // The false passed to setPath marks the path as a full file path rather than a directory.
        // The returned id is kept so stopDownload can pause this task.
        mDowloadId = FileDownloader.getImpl().create(mVideoUrl)
                .setPath(file.getPath(), false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .addHeader("Content-Type", "application/zip")
                .setTag(mVideoUrl)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // fraction of the download, capped below completion
                        float p = ((float) soFarBytes) / (totalBytes);
                        // For example, 512 of 1024 bytes gives 0.5, reported as 50. If totalBytes
                        // is 0, then 0 divided by 0 is NaN, which fails this test and is skipped.
                        if (p > 0) {
                            // For example, 1020 of 1024 bytes is about 0.996, which is capped to
                            // 0.99 and reported as 99. The listener only learns of completion
                            // through downloadComplete, after decoding has succeeded.
                            if (p >= 0.99f) {
                                p = 0.99f;
                            }
                            if (null != getDownloadListener()) {
                                getDownloadListener().downloadProgress(p * 100f);
                            }
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        try {
                            // Any exception from decoding, or from setting the video path, falls
                            // into the catch below and is treated like a failed download,
                            // including deletion of the file and a retry.
                            FileUtils.decode(task.getPath());
                            retryTimes = 0;
                            setVideoPath(task.getPath());
                            if (null != getDownloadListener()) {
                                getDownloadListener().downloadComplete();
                            }
                        } catch (Exception e) {
                            MLog.d("down error\n" + task.getUrl() + "\n" + e.getMessage());
                            e.printStackTrace();
                            FileUtils.deleteSDCardFolder(new File(task.getTargetFilePath()));
                            // retryTimes goes 0, 1, 2, 3 across failures, so one URL gets at most
                            // four attempts before downloadError(-1, …) is reported.
                            if (retryTimes < 3) {
                                retryTimes++;
                                downVideoFile(mCurrentDownUrl);
                            } else {
                                retryTimes = 0;
                                if (null != getDownloadListener()) {
                                    getDownloadListener().downloadError(-1, "视频文件下载失败");
                                }
                            }
                        }

                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        MLog.d("down error\n" + task.getUrl() + "\n" + e.getMessage());
                        // The partial file is removed first, so the retry writes to an empty
                        // target path and a later setPreviewVideoUrl does not treat the leftover
                        // as a cached file.
                        FileUtils.deleteSDCardFolder(new File(task.getTargetFilePath()));
                        if (retryTimes < 3) {
                            retryTimes++;
                            downVideoFile(mCurrentDownUrl);
                        } else {
                            retryTimes = 0;
                            if (null != getDownloadListener()) {
                                getDownloadListener().downloadError(-1, "视频文件下载失败");
                            }
                        }
                    }
                }).start();
    }

    public HealthSportCoachSdk.IDownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    public void setDownloadListener(HealthSportCoachSdk.IDownloadListener listener) {
        this.mDownloadListener = listener;
    }

    public void stopDownload() {
        // An id of 0 means no download was started yet, so there is nothing to pause.
        if (mDowloadId != 0) {
            FileDownloader.getImpl().pause(mDowloadId);
        }
    }
}
