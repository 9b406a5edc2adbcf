/*
 * Draws a square ring progress indicator for a value treated as 0–100. A foreground arc runs
 * clockwise from the top for the completed share, a background arc covers the rest, and the number
 * can be shown in the centre with a smaller "%" suffix. Attributes read once in init configure the
 * paints. onMeasure sizes the view and sets the shared rectF that onDraw strokes into. The value
 * changes through direct setters, through an ObjectAnimator driving setProgress by property name,
 * or through setTargetProgress, whose reused ValueAnimator reports each frame to
 * onAnimationUpdate.
 */
package com.health.videoplay.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.health.videoplay.R;

public class CircleProgressView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = "GradeProgressBar";
    /**
     * Current displayed value; onDraw treats it as a percentage of the full circle, and an
     * attribute may set its starting value.
     */
    private int progress = 0;

    /**
     * Stroke width of both ring paints at creation; the larger of it and backgroundStrokeWidth
     * also sets how far the ring is inset from the edges.
     */
    private float strokeWidth = 7;

    /**
     * Used only for the inset in onMeasure and by its own setter; the background paint starts with
     * strokeWidth instead.
     */
    private float backgroundStrokeWidth = 3;

    private int color = Color.BLACK;

    private int backgroundColor = Color.parseColor("#559cff");

    /**
     * Degrees where the arc begins; -90 is twelve o'clock in Canvas coordinates, and a positive
     * sweep runs clockwise.
     */
    private int startAngle = -90;

    private int mTextSize = 80;

    private Paint backgroundPaint;
    private Paint foregroundPaint;
    private Paint mPaint;
    private RectF rectF;

    /**
     * Value the running ValueAnimator is heading to, used to ignore repeated requests for the same
     * target.
     */
    private int mTargetProgress;

    private ValueAnimator mValueAnimator;

    private boolean showCenterText;

    /**
     * Pixel gap between the progress digits and the suffix text.
     */
    private int mTextMarginRight;

    private Typeface mFont;
    /**
     * Reused in onDraw so no metrics object is allocated on every frame.
     */
    private Paint.FontMetrics mFontMetrics;

    private boolean isDash;

    private int mDescTextSize;

    private String mDescText;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleProgressView(Context context) {
        super(context);
        init(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        rectF = new RectF();
        mFont = Typeface.DEFAULT;
        mFontMetrics = new Paint.FontMetrics();
        // Dimension resources give the default text sizes and gap in pixels; the attribute read
        // below may replace mTextSize.
        mTextMarginRight = getResources().getDimensionPixelSize(R.dimen.px_6);
        mTextSize = getResources().getDimensionPixelSize(R.dimen.px_70);
        mDescTextSize = getResources().getDimensionPixelSize(R.dimen.px_18);
        mDescText = "%";
        // With null attrs from the one-argument constructor, every lookup below falls back to the
        // supplied default.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressView, 0, 0);
        try {
            progress = typedArray.getInt(R.styleable.CircleProgressView_cpb_progress, progress);
            strokeWidth = typedArray.getDimension(R.styleable.CircleProgressView_cpb_progressbar_width, strokeWidth);
            color = typedArray.getInt(R.styleable.CircleProgressView_cpb_progressbar_color, color);
            backgroundColor = typedArray.getInt(R.styleable.CircleProgressView_cpb_background_progressbar_color, backgroundColor);
            mTextSize = typedArray.getDimensionPixelSize(R.styleable.CircleProgressView_cpb_progress_textsize, mTextSize);
            showCenterText = typedArray.getBoolean(R.styleable.CircleProgressView_cpb_show_center_text, true);
            // Both flags default to true when the attribute is absent.
            isDash = typedArray.getBoolean(R.styleable.CircleProgressView_cpb_is_dash, true);
        } finally {
            // A TypedArray must be recycled once read; finally ensures this even if a lookup
            // throws.
            typedArray.recycle();
        }
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        if (isDash) {
            // Dashes of 60 px followed by 20 px gaps with phase 1, the same pattern the foreground
            // paint uses.
            backgroundPaint.setPathEffect(new DashPathEffect(new float[]{60, 20}, 1));
        }

        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundPaint.setColor(color);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);
        if (isDash) {
            foregroundPaint.setPathEffect(new DashPathEffect(new float[]{60, 20}, 1));
        }

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arithmetic is integer before the float conversion: progress 33 gives 11880 / 100 =
        // 118, so the sweep moves in whole degrees.
        float sweepAngle = (progress * 360) / 100;
        // The background arc starts where the foreground ends and covers the remaining 360 - sweep
        // degrees, so the two never overlap; at 33 it runs from 28° for 242°.
        canvas.drawArc(rectF, startAngle + sweepAngle, 360 - sweepAngle, false, backgroundPaint);
        canvas.drawArc(rectF, startAngle, sweepAngle, false, foregroundPaint);

        if (showCenterText) {
            float xTextCenter = rectF.centerX();
            float yTextCenter = rectF.centerY();

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTypeface(mFont);
            //测量progress字号
            mPaint.setTextSize(mTextSize);
            mPaint.getFontMetrics(mFontMetrics);
            // Line height of the large font, kept for the baseline calculation because
            // mFontMetrics is overwritten at the suffix size next.
            float height = mFontMetrics.bottom - mFontMetrics.top;
            String propertyValueText = String.valueOf(progress);
            float progressWidth = mPaint.measureText(propertyValueText);

            //测量"%"字号
            mPaint.setTypeface(Typeface.DEFAULT);
            mPaint.setTextSize(mDescTextSize);
            mPaint.getFontMetrics(mFontMetrics);
            // Suffix width at its smaller size, so the digits and the suffix can be centred as one
            // block.
            float descWidth = mPaint.measureText(mDescText);

            //绘制progress
            mPaint.setTypeface(Typeface.DEFAULT);
            mPaint.setTextSize(mTextSize);
            mPaint.getFontMetrics(mFontMetrics);
            // Baseline from the centre: subtract half the absolute ascent-plus-descent and add
            // half the line height, using the large font's metrics.
            float baseY = yTextCenter - Math.abs(mFontMetrics.ascent + mFontMetrics.descent) / 2 + height / 2;
            // Starts the digits left of centre by half the combined width of digits and suffix.
            float baseX = xTextCenter - ((descWidth + progressWidth) * 0.5f);
            // Text colour is fixed to white on every draw, independent of the ring colours.
            mPaint.setColor(Color.WHITE);
            canvas.drawText(propertyValueText, baseX, baseY, mPaint);

            //绘制"%"
            mPaint.setTypeface(Typeface.DEFAULT);
            mPaint.setTextSize(mDescTextSize);
            mPaint.getFontMetrics(mFontMetrics);
            // The suffix starts after the digits plus the gap and shares their baseline, so its
            // smaller glyphs line up along the bottom of the digits.
            baseX = baseX + progressWidth + mTextMarginRight;
            mPaint.setColor(Color.WHITE);
            canvas.drawText(mDescText, baseX, baseY, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The smaller of the two resolved sizes becomes both sides, forcing a square.
        int width = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height);// 获取View最短边的长度
        setMeasuredDimension(min, min);// 强制改View为以最短边为长度的正方形

        float strokeWidth2 = this.strokeWidth > this.backgroundStrokeWidth ? this.strokeWidth
                : this.backgroundStrokeWidth;
        // Inset by half the wider stroke so the stroke's outer edge stays inside the square; for
        // example, min 200 and stroke 7 give a rect from 3.5 to 196.5.
        rectF.set(0 + strokeWidth2 / 2, 0 + strokeWidth2 / 2, min - strokeWidth2 / 2, min
                - strokeWidth2 / 2);

    }

    /**
     * Returned as float although the value is stored as int.
     */
    public float getProgress() {
        return progress;
    }

    public float getProgressBarWidth() {
        return strokeWidth;
    }

    /**
     * Changes only the foreground paint; requestLayout makes onMeasure recompute the inset for the
     * new width.
     */
    public void setProgressBarWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.foregroundPaint.setStrokeWidth(strokeWidth);
        this.requestLayout();
        this.invalidate();
    }

    public float getBackgroundProgressBarWidth() {
        return backgroundStrokeWidth;
    }

    public void setBackgroundProgressBarWidth(float backgroundStrokeWidth) {
        this.backgroundStrokeWidth = backgroundStrokeWidth;
        this.backgroundPaint.setStrokeWidth(backgroundStrokeWidth);
        this.requestLayout();
        this.invalidate();
    }

    public int getColor() {
        return color;
    }

    /**
     * A colour change alone needs only a redraw; the layout request also re-runs measurement.
     */
    public void setColor(int color) {
        this.color = color;
        this.foregroundPaint.setColor(color);
        this.invalidate();
        this.requestLayout();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Overrides View's method, so this recolours the background ring instead of setting the view's
     * background drawable.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        backgroundPaint.setColor(backgroundColor);
        invalidate();
        requestLayout();
    }

    public void setProgressWithAnimation(int progress) {
        // Uses a default duration of 1500 ms.
        setProgressWithAnimation(progress, 1500);
    }

    /**
     * Takes the value without a range check; postInvalidate allows calls from non-UI threads, and
     * the ObjectAnimator below drives this setter by its "progress" name.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setProgressWithAnimation(int progress, int duration) {
        // A new animator is built on each call, resolving the "progress" property by name and
        // running linearly to the given value.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "progress", progress);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
    }

    public void setProgrees(int progress) {
        // Values outside 0..100 are ignored rather than clamped.
        if (progress >= 0 && progress <= 100) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public void setTargetProgress(int targetProgress) {
        if (targetProgress < 0 || targetProgress > 100) {
            return;
        }
        // Skips restarting the animation when the value is already shown or already the target
        // of a running animation.
        if (targetProgress == progress || (targetProgress == mTargetProgress
                && mValueAnimator != null && mValueAnimator.isRunning())) {
            return;
        }
        mTargetProgress = targetProgress;
        // The animator is created once on first use and then reused, with this view as its update
        // listener.
        if (mValueAnimator == null) {
            mValueAnimator = new ValueAnimator();
            mValueAnimator.setDuration(1000);
            mValueAnimator.addUpdateListener(this);
        }
        if (mValueAnimator.isRunning()) {
            // Cancel before reconfiguring so setIntValues applies to a fresh run.
            mValueAnimator.cancel();
        }
        // Starts from the value shown now, so a retarget mid-animation continues without a jump;
        // for example, at 40 heading to 80, a new target of 20 animates 40→20 over 1000 ms.
        mValueAnimator.setIntValues(progress, mTargetProgress);
        mValueAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator was given int values, so its animated value is an Integer.
        progress = (int) animation.getAnimatedValue();
        postInvalidate();
    }

}
