/*
 * Runs short view-property animations for on-screen effects: a caption that rises in and then out,
 * a "+1" pop that rises in three stages, and countdowns that show one image or one string per step
 * inside a container. Each effect chains its stages through withEndAction, so a stage starts only
 * after the one before it ends normally. The countdowns add a new child view for each step and
 * remove it when its fade-out ends. They then recurse with the next index, and the optional
 * OnCountDownFinish runs after the last step's view is removed. All translations are raw pixel
 * values.
 */
package com.health.videoplay.util;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.health.videoplay.R;

public class AnimationActionUtils {

    /**
     * 花式文字
     */
    public static void startCarousel(final View view) {
        // The view starts 160 px below its layout position and fully transparent, so the first
        // stage brings it back to 0 as it fades in.
        view.setTranslationY(160.0F);
        view.setAlpha(0);
        // translationYBy is relative to the value at start, so stage one ends at 0 and stage two
        // ends at -160; the whole run lasts about 240 + 1760 + 200 = 2200 ms.
        view.animate()
                .setDuration(240)
                .translationYBy(-160.0F)
                .alpha(1)
                .setStartDelay(0)
                .withEndAction(new Runnable() {
                    public void run() {
                        // Holds the caption in place for 1760 ms, then lifts it another 160 px
                        // while it fades out over 200 ms.
                        view.animate()
                                .setStartDelay(1760)
                                .setDuration(200)
                                .translationYBy(-160.0F)
                                .alpha(0)
                                .start();
                    }
                })
                .start();
    }

    /**
     * +1
     */
    public static void startAdd1(final View view) {
        // Every property is reset first, so a repeat call starts from the same state even if an
        // earlier run left the view raised, faded or shrunk.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1.0f);
        view.setScaleX(0.0f);
        view.setScaleY(0.0f);
        view.setTranslationX(0);
        view.setTranslationY(0);
        // Stage one pops the view from scale 0 to full size over 120 ms while it rises 43.5 px.
        view.animate()
                .setDuration(120)
                .setStartDelay(0)
                .translationYBy(-43.5F)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .withEndAction(new Runnable() {
                    public void run() {
                        // Stage two is a 600 ms rise of 217.5 px at full opacity.
                        view.animate()
                                .setDuration(600)
                                .setStartDelay(0)
                                .translationYBy(-217.5F)
                                .withEndAction(new Runnable() {
                                    public void run() {
                                    // Stage three rises the last 29 px and fades out in 80 ms, so
                                    // the total rise is 43.5 + 217.5 + 29 = 290 px over 800 ms;
                                    // the view stays VISIBLE at alpha 0 afterwards.
                                    view.animate()
                                            .setDuration(80)
                                            .setStartDelay(0)
                                            .translationYBy(-29.0F)
                                            .alpha(0.0f)
                                            .start();
                                }
                                })
                                .start();
                    }
                })
                .start();


    }

    /**
     * 开始倒计时的数字倒计时
     */
    public static void startCountDown(ViewGroup container, int... countSrcs) {
        // Null or empty input starts nothing; unlike the callback overload, this one leaves
        // existing children in place.
        if (countSrcs == null || container == null || countSrcs.length == 0) {
            return;
        }
        startCount(container, 0, countSrcs.length - 1, 0, null, countSrcs);
    }

    /**
     * Running animations on the old children are cancelled before they are removed. withEndAction
     * actions do not run on cancel, so a restart also stops the old chain's pending steps and its
     * finish callback.
     */
    public static void startCountDown(ViewGroup container, OnCountDownFinish finish, int... countSrcs) {
        if (countSrcs == null || container == null || countSrcs.length == 0) {
            return;
        }
        int childCount = container.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View view = container.getChildAt(i);
                if (view != null) {
                    view.animate().cancel();
                }
            }
            container.removeAllViews();
        }
        startCount(container, 0, countSrcs.length - 1, 0, finish, countSrcs);
    }

    /**
     * Timing for three images: image 0 fades in from 0 to 200 ms and shrinks out from 1000 to 1080
     * ms, image 1 fades in from 1000 to 1200 ms, and image 2 shrinks out from 3000 to 3080 ms,
     * after which finish runs.
     */
    private static void startCount(final ViewGroup container, final int index, final int maxIndex, final int delay,
                                   final OnCountDownFinish finish, final int... countSrcs) {
        // This stops the recursion once the index passes the last resource.
        if ((index > maxIndex)) {
            return;
        }
        final ImageView imageView = new ImageView(container.getContext());
        // The view is added first because getLayoutParams is null until addView gives it default
        // params, which are then resized in place.
        container.addView(imageView);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = DisplayUtils.getDimensionPxFromPxValue(237);
        layoutParams.height = DisplayUtils.getDimensionPxFromPxValue(350);
        imageView.setImageResource(countSrcs[index]);
        imageView.setScaleX(2F);
        imageView.setScaleY(2F);
        imageView.setAlpha(0F);
        imageView.animate()
                .setDuration(200)
                .alpha(1F)
                .scaleX(1F)
                .scaleY(1F)
                .setStartDelay(delay)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        imageView.animate()
                                .setStartDelay(800)
                                .setDuration(80)
                                .alpha(0F)
                                .scaleX(0F)
                                .scaleY(0F)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The finished image is removed from the container before
                                        // the callback, so on the last step the container is empty
                                        // when onFinish runs.
                                        container.removeView(imageView);
                                        if (index >= maxIndex) {
                                            if (finish != null) {
                                                finish.onFinish();
                                            }
                                        }
                                    }
                                })
                                .start();
                        // The next image is started here, not after the removal, with an 800 ms
                        // delay, so its pop-in begins just as the current image starts shrinking.
                        if (index < maxIndex) {
                            startCount(container, index + 1, maxIndex, 800, finish, countSrcs);
                        }
                    }
                })
                .start();
    }

    /**
     * 开始文字倒计时
     */
    public static void startCountDownAnim(ViewGroup container, OnCountDownFinish finish, String... countStrs) {
        // Null or empty input starts nothing and leaves the container unchanged.
        if (countStrs == null || container == null || countStrs.length == 0) {
            return;
        }
        // Same clearing as the image countdown: cancelling stops old end actions, so a restarted
        // countdown cannot fire the old finish callback.
        int childCount = container.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View view = container.getChildAt(i);
                if (view != null) {
                    view.animate().cancel();
                }
            }
            container.removeAllViews();
        }
        startCountAnim(container, 0, countStrs.length - 1, 0, finish, countStrs);
    }

    /**
     * The text steps run one after another: each string is shown at full size and then shrinks to
     * 0.3 while fading over 1000 ms, so three strings finish about 3000 ms after the first delay.
     */
    private static void startCountAnim(final ViewGroup container, final int index, final int maxIndex, final int delay,
                                       final OnCountDownFinish finish, String... countStrs) {
        if ((index > maxIndex)) {
            return;
        }
        final TextView textView = new TextView(container.getContext());
        // The view is added before its params are read; they exist only after addView.
        container.addView(textView);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        textView.setGravity(Gravity.CENTER);
        // The size is given in raw pixel units, using the value returned by DisplayUtils.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.getDimensionPxFromPxValue(330));
        textView.setTextColor(ContextCompat.getColor(container.getContext(), R.color.white));
        textView.setText(countStrs[index]);
        textView.setScaleX(1F);
        textView.setScaleY(1F);
        textView.setAlpha(1F);
        textView.animate()
                .setDuration(1000)
                .alpha(0F)
                .scaleX(0.3F)
                .scaleY(0.3F)
                .setStartDelay(delay)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(textView);
                        if (index >= maxIndex) {
                            if (finish != null) {
                                finish.onFinish();
                            }
                        } else {
                            // The next string starts only after this one is removed, with no extra
                            // delay, so two strings never overlap.
                            startCountAnim(container, index + 1, maxIndex, 0, finish, countStrs);
                        }
                    }
                })
                .start();
    }

    /**
     * This callback is only called by the countdown overloads that take it, from the last step's
     * animation end action on the UI thread.
     */
    public interface OnCountDownFinish{
        void onFinish();
    }

}
