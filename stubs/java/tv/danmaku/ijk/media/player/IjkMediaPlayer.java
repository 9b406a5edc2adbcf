// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer, a native FFmpeg engine not served here): it decodes
// and draws nothing; prepareAsync reads the source's duration and size with MediaMetadataRetriever, and a play clock
// (SystemClock) drives position, info, completion and looping on the creating thread's Looper.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private Context mContext;
    private Uri mUri;
    private Map<String, String> mHeaders;
    private IMediaDataSource mMediaDataSource;
    private boolean mPrepared, mPlaying, mLooping, mRenderingStarted;
    private long mDuration, mBasePosition, mStartedAt;
    private int mVideoWidth, mVideoHeight;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    // reaching the end: looping restarts the clock, otherwise playback stops at the duration and reports completion
    private final Runnable mEndReached = () -> {
        mBasePosition = mLooping ? 0 : mDuration;
        mStartedAt = SystemClock.uptimeMillis();
        if (mLooping) {
            scheduleEnd();
        } else {
            mPlaying = false;
            if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(this);
        }
    };

    /** Options tune the native decoder and demuxer; nothing is decoded here. */
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        setDataSource(context, uri, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        mContext = context;
        mUri = uri;
        mHeaders = headers;
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {
        mMediaDataSource = mediaDataSource;
    }

    @Override
    public void prepareAsync() {
        // The source is read here on the calling thread, which blocks until the retriever is done,
        // and only the callbacks are posted; the library's prepareAsync returns at once and
        // prepares on its own thread.
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            if (mMediaDataSource != null) {
                final IMediaDataSource source = mMediaDataSource;
                retriever.setDataSource(new MediaDataSource() {
                    @Override
                    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                        return source.readAt(position, buffer, offset, size);
                    }

                    @Override
                    public long getSize() throws IOException {
                        return source.getSize();
                    }

                    @Override
                    public void close() {
                    }
                });
            } else if (mHeaders != null) {
                retriever.setDataSource(mUri.toString(), mHeaders);
            } else {
                retriever.setDataSource(mContext, mUri);
            }
            mDuration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mVideoWidth = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (IOException | RuntimeException e) {
            // 1 = unknown media error, as the engine reports an unreadable source
            mHandler.post(() -> {
                if (mOnErrorListener != null) mOnErrorListener.onError(this, 1, 0);
            });
            return;
        }
        mHandler.post(() -> {
            mPrepared = true;
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
            if (mVideoWidth > 0 && mVideoHeight > 0 && mOnVideoSizeChangedListener != null) {
                // The sample aspect ratio is always reported as 1:1 in this stub; the library
                // reports the one the stream carries.
                mOnVideoSizeChangedListener.onVideoSizeChanged(this, mVideoWidth, mVideoHeight, 1, 1);
            }
        });
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // an unknown duration (0) plays on without an end, like a live stream
    private void scheduleEnd() {
        mHandler.removeCallbacks(mEndReached);
        if (mPlaying && mDuration > 0) mHandler.postDelayed(mEndReached, Math.max(0, mDuration - getCurrentPosition()));
    }

    @Override
    public void start() {
        if (!mPrepared || mPlaying) return;
        if (mDuration > 0 && mBasePosition >= mDuration) mBasePosition = 0;
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        if (!mRenderingStarted) {
            mRenderingStarted = true;
            mHandler.post(() -> {
                if (mOnInfoListener != null) mOnInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            });
        }
        scheduleEnd();
    }

    @Override
    public void pause() {
        mBasePosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mEndReached);
    }

    @Override
    public void stop() {
        pause();
        mPrepared = false;
    }

    @Override
    public void reset() {
        stop();
        mHandler.removeCallbacksAndMessages(null);
        mContext = null;
        mUri = null;
        mHeaders = null;
        mMediaDataSource = null;
        mRenderingStarted = false;
        mDuration = mBasePosition = 0;
        mVideoWidth = mVideoHeight = 0;
    }

    @Override
    public void release() {
        reset();
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
    }

    @Override
    public void seekTo(long msec) {
        mBasePosition = mDuration > 0 ? Math.min(Math.max(0, msec), mDuration) : Math.max(0, msec);
        mStartedAt = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public boolean isLooping() {
        return mLooping;
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public long getCurrentPosition() {
        if (!mPlaying) return mBasePosition;
        long position = mBasePosition + SystemClock.uptimeMillis() - mStartedAt;
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Volume is ignored in this stub, which plays no sound; the library applies it to its audio
     * output.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        // the whole source is at hand: no buffering to report
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }
}
