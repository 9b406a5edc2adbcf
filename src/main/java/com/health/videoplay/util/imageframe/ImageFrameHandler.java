/*
 * Plays a sequence of drawable resources as an animation. start() creates a HandlerThread whose
 * nextFrame loop decodes, optionally resizes and caches one frame, posts it to the main thread,
 * then reschedules itself at the builder's frame rate. All settings are read directly from
 * ResourceHandlerBuilder. stop() ends the loop and drops main-thread posts, while the running flag
 * and a looper check keep callbacks from an earlier run from delivering frames.
 */
package com.health.videoplay.util.imageframe;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.LruCache;

/**
 * 逐帧动画：在工作线程解码资源图片，按帧率把每一帧回调到主线程
 */
public class ImageFrameHandler {

    public interface OnImageLoadListener {
        void onImageLoad(BitmapDrawable drawable);

        void onPlayFinish();
    }

    private final ResourceHandlerBuilder build;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread workThread;
    private Handler workHandler;
    /**
     * Null unless openLruCache(true) was set; holds already resized bitmaps keyed by resource id.
     */
    private LruCache<Integer, Bitmap> cache;
    private int index;
    /**
     * Volatile because start and stop run on the caller's thread while nextFrame reads it on the
     * worker thread.
     */
    private volatile boolean running;

    private ImageFrameHandler(ResourceHandlerBuilder build) {
        this.build = build;
        if (build.lruCache) {
            // Capacity is one eighth of the VM's maximum memory in bytes, and sizeOf charges each
            // bitmap's byte count against it.
            cache = new LruCache<Integer, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(Integer key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
    }

    public void start() {
        // Stopping first means a second start never leaves two worker threads running.
        stop();
        if (build.resIds == null || build.resIds.length == 0) return;
        running = true;
        index = build.startIndex;
        workThread = new HandlerThread("ImageFrame");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        workHandler.post(this::nextFrame);
    }

    public void stop() {
        running = false;
        if (workThread != null) {
            workThread.quit();
            workThread = null;
        }
        // Removes queued frame and finish posts, so nothing reaches the listener after stop.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void nextFrame() {
        if (!running) return;
        long begin = System.currentTimeMillis();
        Bitmap bitmap = load(build.resIds[index]);
        Handler h = workHandler;
        // After stop and a new start, workHandler belongs to a new thread; a call still running on
        // the old thread sees a different looper and ends here.
        if (h == null || h.getLooper() != Looper.myLooper()) return;
        if (bitmap != null) {
            final BitmapDrawable drawable = new BitmapDrawable(build.resources, bitmap);
            // running is checked again on the main thread, since stop may come after this post.
            mainHandler.post(() -> {
                if (running && build.listener != null) build.listener.onImageLoad(drawable);
            });
        }
        index++;
        if (index > build.endIndex) {
            if (!build.loop) {
                // Without looping the run ends after endIndex: stop() runs on the main thread
                // before onPlayFinish is called.
                mainHandler.post(() -> {
                    if (!running) return;
                    stop();
                    if (build.listener != null) build.listener.onPlayFinish();
                });
                return;
            }
            index = build.startIndex;
        }
        // Frame period minus decode time: at 30 fps the period is 1000 / 30 = 33 ms, so a frame
        // that took 10 ms schedules the next after 23 ms; fps of 0 or less counts as 1, and a slow
        // frame gives delay 0.
        long delay = 1000L / Math.max(1, build.fps) - (System.currentTimeMillis() - begin);
        if (running) h.postDelayed(this::nextFrame, Math.max(0, delay));
    }

    private Bitmap load(int resId) {
        Bitmap bitmap = cache != null ? cache.get(resId) : null;
        if (bitmap != null) return bitmap;
        bitmap = BitmapFactory.decodeResource(build.resources, resId);
        if (bitmap == null) return null;
        if (build.width > 0 && build.height > 0) {
            if (build.clip) {
                // Scale to cover, then centre-crop: a 200x100 image for 100x100 gets scale
                // max(0.5, 1.0) = 1.0, stays 200x100, and is cropped from x 50, y 0.
                float scale = Math.max(build.width / (float) bitmap.getWidth(), build.height / (float) bitmap.getHeight());
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(build.width, Math.round(bitmap.getWidth() * scale)),
                        Math.max(build.height, Math.round(bitmap.getHeight() * scale)), true);
                bitmap = Bitmap.createBitmap(scaled, (scaled.getWidth() - build.width) / 2, (scaled.getHeight() - build.height) / 2, build.width, build.height);
            } else {
                // Without clip the frame is stretched to width x height, ignoring its aspect
                // ratio.
                bitmap = Bitmap.createScaledBitmap(bitmap, build.width, build.height, true);
            }
        }
        if (cache != null) cache.put(resId, bitmap);
        return bitmap;
    }

    public static class ResourceHandlerBuilder implements FrameBuild {
        private final Resources resources;
        private final int[] resIds;
        private int width, height, fps = 30, startIndex, endIndex;
        private boolean clip, loop, lruCache;
        private OnImageLoadListener listener;
        private ImageFrameHandler handler;

        public ResourceHandlerBuilder(Resources resources, int[] resIds) {
            this.resources = resources;
            this.resIds = resIds;
            // By default the run covers every resource; null ids give -1.
            this.endIndex = resIds == null ? -1 : resIds.length - 1;
        }

        @Override
        public FrameBuild setWidth(int width) {
            this.width = width;
            return this;
        }

        @Override
        public FrameBuild setHeight(int height) {
            this.height = height;
            return this;
        }

        @Override
        public FrameBuild clip() {
            clip = true;
            return this;
        }

        @Override
        public FrameBuild setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        @Override
        public FrameBuild openLruCache(boolean open) {
            lruCache = open;
            return this;
        }

        @Override
        public FrameBuild setFps(int fps) {
            this.fps = fps;
            return this;
        }

        @Override
        public FrameBuild setStartIndex(int startIndex) {
            this.startIndex = Math.max(0, startIndex);
            return this;
        }

        @Override
        public FrameBuild setEndIndex(int endIndex) {
            this.endIndex = Math.min(endIndex, resIds.length - 1);
            return this;
        }

        @Override
        public FrameBuild setOnImageLoaderListener(OnImageLoadListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public ImageFrameHandler build() {
            handler = new ImageFrameHandler(this);
            return handler;
        }

        @Override
        public FrameBuild stop() {
            // Stops only the handler created by the latest build() call.
            if (handler != null) handler.stop();
            return this;
        }
    }
}
