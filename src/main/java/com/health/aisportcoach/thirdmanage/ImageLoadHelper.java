/*
 * Wraps Glide (through GlideApp) to load either a drawable resource id (Integer) or a string
 * address (wrapped in HGlideUrl). The image goes into an ImageView or, through custom targets,
 * into a View's background. Most entry points return early when GlobalUtils.isNoPic() is true, and
 * many also return when the view, its context or a destroyed Activity makes a load pointless.
 * Resource ids mostly use DiskCacheStrategy.NONE, while strings cache the decoded resource
 * (RESOURCE). Background loads and the fading loader go through intoView, which records the latest
 * target per view and clears an unfinished earlier request so that an older result cannot land
 * after a newer one.
 */
package com.health.aisportcoach.thirdmanage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.health.aisportcoach.base.GlideApp;
import com.health.aisportcoach.base.HGlideUrl;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.widgets.CenterCropRoundCornerTransform;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 对glide做的一些处理工具类,普通使用中直接使用GlideApp，不建议使用些文件代替GlideApp使用
 */
public class ImageLoadHelper {
    //加载圆角图片
    public static void loadRoundImage(ImageView view, Object url, final int radius) {
        // Returns without loading when GlobalUtils.isNoPic() is true. The same check opens most
        // methods in this class.
        if (GlobalUtils.isNoPic())
            return;
        if (view == null)
            return;
        if (view.getContext() == null)
            return;
        // A destroyed Activity is rejected before GlideApp.with is called, because Glide throws
        // when a load is started for a destroyed Activity.
        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            if (activity.isDestroyed()) {
                return;
            }
        }
        // The radius is multiplied by GlobalUtils.getGlobalImgScale() and truncated. For example,
        // radius 10 at scale 1.25 gives 12.5, which becomes 12.
        RequestBuilder<Bitmap> mRequestBuilder = GlideApp.with(view.getContext())
                .asBitmap()
                .transform(new CenterCropRoundCornerTransform((int) (radius * GlobalUtils.getGlobalImgScale())));

        // A resource id of 0 means no image: nothing is loaded and the view keeps its current
        // content. A null url fails both instanceof checks, so null, and any type other than
        // Integer or String, also loads nothing.
        if (url instanceof Integer) {
            if (((Integer) url) == 0)
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load((int) url)
                    .into(view);
        } else if (url instanceof String) {
            // An empty string loads nothing.
            if (TextUtils.isEmpty((String) url))
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(new HGlideUrl((String) url))
                    .into(view);
        }
    }

    public static void loadCircleImage(ImageView view, Object url) {
        if (GlobalUtils.isNoPic())
            return;
        if (view == null)
            return;
        if (view.getContext() == null)
            return;
        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            if (activity.isDestroyed()) {
                return;
            }
        }
        // The image is first center-cropped to fill the view's size, then clipped to a circle.
        RequestBuilder<Bitmap> mRequestBuilder = GlideApp.with(view.getContext())
                .asBitmap()
                .transform(new CenterCrop(), new CircleCrop());

        if (url instanceof Integer) {
            if (((Integer) url) == 0)
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load((int) url)
                    .into(view);
        } else if (url instanceof String) {
            if (TextUtils.isEmpty((String) url))
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(new HGlideUrl((String) url))
                    .into(view);
        }
    }

    public static void loadCircleImage(ImageView view, Object url, float scale) {
        if (GlobalUtils.isNoPic())
            return;
        if (view == null)
            return;
        if (view.getContext() == null)
            return;
        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            if (activity.isDestroyed()) {
                return;
            }
        }
        // sizeMultiplier scales the requested size: 0.5 on a 200x200 view decodes at about
        // 100x100. thumbnail(0.25f) shows a quarter-size version of the same load first, while the
        // full load finishes.
        RequestBuilder<Bitmap> mRequestBuilder = GlideApp.with(view.getContext()).asBitmap().sizeMultiplier(scale).thumbnail(0.25f)
                .transform(new CircleCrop(), new CircleCrop());

        if (url instanceof Integer) {
            if (((Integer) url) == 0)
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load((int) url)
                    .into(view);
        } else if (url instanceof String) {
            if (TextUtils.isEmpty((String) url))
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(new HGlideUrl((String) url))
                    .into(view);
        }
    }

    //加载圆角图片
    public static void loadRoundImage(ImageView view, Object url, final int radius, boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        // Callers must pass a non-null view whose Activity is alive, because view.getContext() is
        // used here with no guard. The four flags choose which corners get the scaled radius.
        if (GlobalUtils.isNoPic())
            return;
        RequestBuilder<Bitmap> mRequestBuilder = GlideApp.with(view.getContext())
                .asBitmap()
                .transform(new CenterCropRoundCornerTransform((int) (radius * GlobalUtils.getGlobalImgScale()),
                        leftTop, rightTop, leftBottom, rightBottom));

        if (url instanceof Integer) {
            if (((Integer) url) == 0)
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load((int) url)
                    .into(view);
        } else if (url instanceof String) {
            if (TextUtils.isEmpty((String) url))
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(new HGlideUrl((String) url))
                    .into(view);
        }
    }

    public static void loadImage(ImageView view, Object url) {
        if (GlobalUtils.isNoPic())
            return;
        if (view == null)
            return;
        if (view.getContext() == null)
            return;
        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            if (activity.isDestroyed()) {
                return;
            }
        }
        // No transform is applied, so the ImageView's own scaleType decides how the image fits.
        RequestBuilder<Drawable> mRequestBuilder = GlideApp.with(view.getContext())
                .asDrawable();

        if (url instanceof Integer) {
            if (((Integer) url) == 0)
                return;
            // No disk cache strategy is set on this resource-id path, so Glide's default applies.
            mRequestBuilder.load((int) url)
                    .into(view);
        } else if (url instanceof String) {
            if (TextUtils.isEmpty((String) url))
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(new HGlideUrl((String) url))
                    .into(view);
        }
    }

    public static void loadImage(ImageView view, Object url, int placeholderImage) {
        if (GlobalUtils.isNoPic())
            return;
        if (view == null)
            return;
        if (view.getContext() == null)
            return;
        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            if (activity.isDestroyed()) {
                return;
            }
        }
        RequestBuilder<Drawable> mRequestBuilder = GlideApp.with(view.getContext())
                .asDrawable();

        // No 0 or empty checks are made in this overload. placeholderImage is shown while the
        // request runs.
        if (url instanceof Integer) {
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load((int) url)
                    .placeholder(placeholderImage)
                    .into(view);
        } else if (url instanceof String) {
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(new HGlideUrl((String) url))
                    .placeholder(placeholderImage)
                    .into(view);

        }
    }

    public static void loadImage(ImageView view, Object url, float scale) {
        if (GlobalUtils.isNoPic())
            return;
        // The view is used without a null or Activity check, so it must be non-null.
        // sizeMultiplier(scale) scales the decoded size: 0.5 on a 300x300 view gives about
        // 150x150.
        RequestBuilder<Drawable> mRequestBuilder = GlideApp.with(view.getContext())
                .asDrawable().sizeMultiplier(scale);

        if (url instanceof Integer) {
            if (((Integer) url) == 0)
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load((int) url)
                    .into(view);
        } else if (url instanceof String) {
            if (TextUtils.isEmpty((String) url))
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(new HGlideUrl((String) url))
                    .into(view);

        }
    }

    public static void loadImage(ImageView view, Object url, float scale, int placeholderImage) {
        if (GlobalUtils.isNoPic())
            return;
        RequestBuilder<Drawable> mRequestBuilder = GlideApp.with(view.getContext())
                .asDrawable().sizeMultiplier(scale);

        if (url instanceof Integer) {
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load((int) url)
                    .placeholder(placeholderImage)
                    .into(view);
        } else if (url instanceof String) {
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(new HGlideUrl((String) url))
                    .placeholder(placeholderImage)
                    .into(view);

        }
    }

    public static void loadImage(ImageView view, Object url, int width, int height) {
        if (GlobalUtils.isNoPic())
            return;
        // override fixes the decode size to the given size times the global image scale. For
        // example, width 100 and height 50 at scale 2 request 200x100. sizeMultiplier(1f) leaves
        // that size unchanged.
        RequestBuilder<Drawable> mRequestBuilder = GlideApp.with(view.getContext())
                .asDrawable().sizeMultiplier(1f)
                .override((int) (width * GlobalUtils.getGlobalImgScale()), (int) (height * GlobalUtils.getGlobalImgScale()));

        if (url instanceof Integer) {
            if (((Integer) url) == 0)
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load((int) url)
                    .into(view);
        } else if (url instanceof String) {
            if (TextUtils.isEmpty((String) url))
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(new HGlideUrl((String) url))
                    .into(view);
        }
    }

    /**
     * The view is held weakly so that the pending callback does not keep it alive after its screen
     * is gone. The view itself must be non-null here, because its context is read right away.
     */
    public static void loadBackground(View view, Object url) {
        if (GlobalUtils.isNoPic())
            return;
        WeakReference<View> reference = new WeakReference<>(view);
        RequestBuilder<Drawable> mRequestBuilder = GlideApp.with(view.getContext())
                .asDrawable();


        if (url instanceof Integer) {
            if (((Integer) url) == 0)
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load((int) url);
        } else if (url instanceof String) {
            if (TextUtils.isEmpty((String) url))
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(new HGlideUrl((String) url));
        }

        if (mRequestBuilder != null) {
            // Goes through intoView with a custom target, because a background is not an ImageView
            // target. intoView also cancels this view's previous unfinished background load.
            intoView(view, mRequestBuilder, new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // The view may have been collected by the time the load finishes. In that case
                    // the result is dropped.
                    View v = reference.get();
                    if (v != null)
                        v.setBackground(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    // Glide calls onLoadCleared when the request is cleared, for example by
                    // intoView replacing it. Setting the placeholder, which may be null, stops the
                    // view from showing the cleared drawable.
                    View v = reference.get();
                    if (v != null)
                        v.setBackground(placeholder);
                }
            });
        }

    }

    public static void loadBackground(View view, Object url, int placeholderImage) {

        if (GlobalUtils.isNoPic())
            return;
        WeakReference<View> reference = new WeakReference<>(view);

        RequestBuilder<Drawable> mRequestBuilder = GlideApp.with(view.getContext())
                .asDrawable();


        // 0 ids are not filtered here. The placeholder drawable is also what onLoadCleared
        // receives and sets as the background.
        if (url instanceof Integer) {
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load((int) url).placeholder(placeholderImage);
        } else if (url instanceof String) {
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(new HGlideUrl((String) url)).placeholder(placeholderImage);
        }

        if (mRequestBuilder != null) {
            intoView(view, mRequestBuilder, new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    View v = reference.get();
                    if (v != null)
                        v.setBackground(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    View v = reference.get();
                    if (v != null)
                        v.setBackground(placeholder);
                }
            });
        }

    }

    /**
     * Same flow as the placeholder overload, plus sizeMultiplier(scale) to shrink or grow the
     * decoded size.
     */
    public static void loadBackground(View view, Object url, float scale, int placeholderImage) {

        if (GlobalUtils.isNoPic())
            return;
        WeakReference<View> reference = new WeakReference<>(view);

        RequestBuilder<Drawable> mRequestBuilder = GlideApp.with(view.getContext())
                .asDrawable().sizeMultiplier(scale);

        if (url instanceof Integer) {
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load((int) url).placeholder(placeholderImage);
        } else if (url instanceof String) {
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(new HGlideUrl((String) url)).placeholder(placeholderImage);
        }

        if (mRequestBuilder != null) {
            intoView(view, mRequestBuilder, new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    View v = reference.get();
                    if (v != null)
                        v.setBackground(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    View v = reference.get();
                    if (v != null)
                        v.setBackground(placeholder);
                }
            });
        }

    }

    public static void loadBackground(View view, Object url, float scale) {

        if (GlobalUtils.isNoPic())
            return;
        WeakReference<View> reference = new WeakReference<>(view);

        RequestBuilder<Drawable> mRequestBuilder = GlideApp.with(view.getContext())
                .asDrawable().sizeMultiplier(scale);

        // A resource id of 0 or an empty string returns before any request is started, so an
        // earlier background stays in place.
        if (url instanceof Integer) {
            if (((Integer) url) == 0)
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load((int) url);
        } else if (url instanceof String) {
            if (TextUtils.isEmpty((String) url))
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(new HGlideUrl((String) url));
        }

        if (mRequestBuilder != null) {
            intoView(view, mRequestBuilder, new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    View v = reference.get();
                    if (v != null)
                        v.setBackground(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    View v = reference.get();
                    if (v != null)
                        v.setBackground(placeholder);
                }
            });
        }

    }

    /**
     * This is the only background loader that checks the view, its context and the Activity state
     * before building the request.
     */
    public static void loadBackground(View view, Object url, int width, int height) {

        if (GlobalUtils.isNoPic())
            return;
        if (view == null)
            return;
        if (view.getContext() == null)
            return;
        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            if (activity.isDestroyed()) {
                return;
            }
        }
        RequestBuilder<Drawable> mRequestBuilder = GlideApp.with(view.getContext())
                .asDrawable().sizeMultiplier(1f)
                .override((int) (width * GlobalUtils.getGlobalImgScale()), (int) (height * GlobalUtils.getGlobalImgScale()));

        if (url instanceof Integer) {
            if (((Integer) url) == 0)
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load((int) url);
        } else if (url instanceof String) {
            if (TextUtils.isEmpty((String) url))
                return;
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(new HGlideUrl((String) url));
        }

        if (mRequestBuilder != null) {
            // MyCustomTarget receives the same scaled width and height as override, so Glide uses
            // that fixed size instead of measuring the view. For example, 100x60 at scale 1.5
            // becomes 150x90.
            intoView(view, mRequestBuilder, new MyCustomTarget((int) (width * GlobalUtils.getGlobalImgScale()), (int) (height * GlobalUtils.getGlobalImgScale()), view));
        }

    }


    /**
     * 加载一张图片，渐进显示
     */
    public static void loadRoundImageFade(ImageView view, Object url, final int radius) {
        if (GlobalUtils.isNoPic())
            return;
        if (view == null) return;
        if (view.getContext() == null) return;
        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            if (activity.isDestroyed()) {
                return;
            }
        }

        RequestBuilder<Bitmap> mRequestBuilder = GlideApp.with(view.getContext())
                .asBitmap()
                .transform(new CenterCropRoundCornerTransform((int) (radius * GlobalUtils.getGlobalImgScale())));

        // No 0 or empty checks are made here. A url that is neither Integer nor String still
        // reaches intoView with no model set.
        if (url instanceof Integer) {
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE).load((int) url);
        } else if (url instanceof String) {
            mRequestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE).load(new HGlideUrl((String) url));
        }

        // The reference is created after the guards, so the callbacks can detect a view that has
        // been collected in the meantime.
        WeakReference<ImageView> reference = new WeakReference<>(view);
        if (mRequestBuilder != null) {
            // A custom target is used instead of into(view), so the bitmap can be set by hand and
            // then faded in.
            intoView(view, mRequestBuilder, new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    ImageView imageView = reference.get();
                    if (imageView == null) {
                        return;
                    }
                    // The state is checked again at delivery time, because the Activity may have
                    // been destroyed while the load was running.
                    if (imageView.getContext() == null) return;
                    if (imageView.getContext() instanceof Activity) {
                        Activity activity = (Activity) imageView.getContext();
                        if (activity.isDestroyed()) {
                            return;
                        }
                    }
                    imageView.setImageBitmap(resource);
                    // clearAnimation stops any fade still running from an earlier delivery before
                    // the new 3000 ms linear fade from transparent to opaque starts.
                    imageView.clearAnimation();
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,1.0f);
                    alphaAnimation.setInterpolator(new LinearInterpolator());
                    alphaAnimation.setDuration(3000);
                    imageView.startAnimation(alphaAnimation);
                }
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    ImageView imageView = reference.get();
                    if (imageView == null) {
                        return;
                    }
                    if (imageView.getContext() == null) return;
                    if (imageView.getContext() instanceof Activity) {
                        Activity activity = (Activity) imageView.getContext();
                        if (activity.isDestroyed()) {
                            return;
                        }
                    }
                    // When the request is cleared, the current content fades from opaque to
                    // transparent over 3000 ms.
                    imageView.clearAnimation();
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(3000);
                    imageView.startAnimation(alphaAnimation);
                }
            });
        }
    }

    /**
     * Cancels the Glide request attached to the view, using the view's context. It is skipped when
     * isNoPic() is true, and the view must be non-null.
     */
    public static void clear(View view) {
        if (GlobalUtils.isNoPic())
            return;
        GlideApp.with(view.getContext()).clear(view);
    }

    /**
     * Frees Glide's memory cache for the whole app, not for a single view. This method has no
     * isNoPic check.
     */
    public static void clear(Context context) {
        GlideApp.get(context).clearMemory();
    }

    /**
     * Clears through the fragment's request manager, so it is tied to that fragment's lifecycle,
     * then logs the view.
     */
    public static void clear(Fragment fragment, View view) {
        if (GlobalUtils.isNoPic())
            return;
        GlideApp.with(fragment).clear(view);
        MLog.d("ImageLoadHelper", "clear:" + view.toString());
    }

    /**
     * Walks the view tree depth first. Each non-group child is cleared, while each ViewGroup child
     * is recursed into but not cleared itself. A root that is not a ViewGroup is cleared directly.
     */
    public static void traverseViewGroup(Fragment fragment, View view) {
        if (GlobalUtils.isNoPic())
            return;
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = ((ViewGroup) view).getChildAt(i);
                if (v instanceof ViewGroup) {
                    traverseViewGroup(fragment, ((ViewGroup) view).getChildAt(i));
                } else {
                    clear(fragment, v);
                }
            }
        } else {
            clear(fragment, view);
        }
    }

    // Latest custom target per view; the view is only a weak key.
    private static final Map<View, Target<?>> sViewTargets = new WeakHashMap<>();

    /**
     * Records target as the view's latest before starting the load. If the previous target's
     * request is still running, it is cleared. For example, if urls A then B are requested quickly
     * for one view, B's call finds A unfinished and clears it, so only B's image lands. Entries
     * disappear with their views because the keys are weak. Glide's into must run on the main
     * thread, which also keeps access to this static map on one thread.
     */
    private static <T> void intoView(View view, RequestBuilder<T> builder, Target<T> target) {
        Target<?> previous = sViewTargets.put(view, target);
        if (previous != null) {
            Request request = previous.getRequest();
            if (request != null && !request.isComplete())
                GlideApp.with(view.getContext()).clear(previous);
        }
        builder.into(target);
    }

    // 空实现
    public static void loadGif(ImageView imageView, int resourceId) {
    }

    /**
     * Background target with a fixed size passed to CustomTarget, so Glide skips measuring the
     * view. The view is held weakly, so the target does not keep it alive.
     */
    static class MyCustomTarget extends CustomTarget<Drawable> {
        private WeakReference<View> reference;

        public MyCustomTarget(int width, int height, View view) {
            super(width, height);
            reference = new WeakReference<>(view);
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            // Drops the result if the view was collected, has no context, or belongs to a
            // destroyed Activity. Only then is the background set.
            View v = reference.get();
            if (v == null)
                return;
            if (v.getContext() == null) return;
            if (v.getContext() instanceof Activity) {
                Activity activity = (Activity) v.getContext();
                if (activity.isDestroyed()) {
                    return;
                }
            }
            v.setBackground(resource);
        }

        /**
         * Sets the placeholder, which may be null, as the background so the view stops showing the
         * cleared resource. The same guards apply first.
         */
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            View v = reference.get();
            if (v == null)
                return;
            if (v.getContext() == null) return;
            if (v.getContext() instanceof Activity) {
                Activity activity = (Activity) v.getContext();
                if (activity.isDestroyed()) {
                    return;
                }
            }
            v.setBackground(placeholder);
        }
    }
}
