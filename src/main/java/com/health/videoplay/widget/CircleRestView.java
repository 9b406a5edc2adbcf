/*
 * Draws a square countdown ring made of a full background circle, a round-capped foreground arc,
 * and centred text. The arc runs clockwise from the top in proportion to drawProgress/maxProgress,
 * and the text shows maxProgress minus the rounded progress. drawProgress is the float the
 * animator moves; progress is recomputed from it in each onDraw, so getProgress reflects the last
 * drawn frame. onMeasure fixes the square size and the rectF shared by all drawing.
 * setProgressWithAnimation clamps the target and animates drawProgress from its current position.
 */
package com.health.videoplay.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.health.videoplay.R;

public class CircleRestView extends View {

    /**
     * Whole value derived from drawProgress, overwritten in every onDraw.
     */
    private int progress = 1;
    /**
     * Fraction of the ring filled, drawProgress / maxProgress, set during drawing.
     */
    private float precent = 0;
    /**
     * Fractional value the animation moves; it drives the arc directly and, after rounding, the
     * text.
     */
    private float drawProgress = 1f;
    private ValueAnimator mAnimator;
    /**
     * Value at which the ring is full and the text reaches 0.
     */
    private int maxProgress = 100;
    private float strokeWidth = 7;
    private float backgroundStrokeWidth = 3;
    private int color_2 = Color.BLACK;
    private int backgroundColor = Color.GRAY;

    private int startAngle = -90;


    private Paint backgroundPaint;
    private Paint foregroundPaint;
    private Paint mPaint;
    private RectF rectF;

    RadialGradient mRadialGradient;

    public CircleRestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleRestView(Context context) {
        super(context);
        init(context, null);
    }

    public CircleRestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        rectF = new RectF();

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleRestView, 0, 0);
        try {
            progress = typedArray.getInt(R.styleable.CircleRestView_crv_progress, progress);
            strokeWidth = typedArray.getDimension(R.styleable.CircleRestView_crv_progressbar_width, strokeWidth);
            backgroundStrokeWidth = typedArray.getDimension(R.styleable.CircleRestView_crv_background_progressbar_width, backgroundStrokeWidth);
            color_2 = typedArray.getInt(R.styleable.CircleRestView_crv_progressbar_color, color_2);
            backgroundColor = typedArray.getInt(R.styleable.CircleRestView_crv_background_progressbar_color, backgroundColor);

        } finally {
            typedArray.recycle();
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);



        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        foregroundPaint.setColor(color_2);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);


        // Round caps extend each arc end by half the stroke width.
        foregroundPaint.setStrokeCap(Paint.Cap.ROUND); //Set round caps
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        Typeface mFont = Typeface.DEFAULT;
        Paint.FontMetrics mFontMetrics = new Paint.FontMetrics();
        mPaint.setTypeface(mFont);
        // Only the text paint carries font settings; its size and colour are fixed here rather
        // than read from attributes.
        mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.px_200));
        mPaint.getFontMetrics(mFontMetrics);
        mPaint.setColor(ContextCompat.getColor(getContext(),R.color.color_FFF8F8F8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Adding 0.5 before truncation rounds to the nearest whole number for non-negative values:
        // 29.6 gives 30, 29.4 gives 29.
        progress = (int) (0.5f + drawProgress);
        precent =  drawProgress/maxProgress;
        // A full circle sits under the arc, so the unfilled share shows the background colour.
        canvas.drawOval(rectF, backgroundPaint);
        // For example, drawProgress 29.6 of 100 gives 0.296 and a sweep of 106.56°.
        float sweepAngle =  360 * precent;
        canvas.drawArc(rectF, startAngle, sweepAngle, false, foregroundPaint);


        float xTextCenter = rectF.centerX();
        float yTextCenter = rectF.centerY();

        Paint.FontMetrics mFontMetrics = mPaint.getFontMetrics();
        float height = mFontMetrics.bottom - mFontMetrics.top;
        // Shows the remaining amount, not the elapsed one: with progress 30 of 100 the centre
        // shows 70.
        String propertyValueText = String.valueOf( maxProgress -  progress);
        float progressWidth = mPaint.measureText(propertyValueText);
        // Centres the single line vertically by shifting by half the ascent-plus-descent magnitude
        // and half the line height.
        float baseY = yTextCenter - Math.abs(mFontMetrics.ascent + mFontMetrics.descent) / 2 + height / 2;
        float baseX = xTextCenter - (progressWidth * 0.5f);
        canvas.drawText(propertyValueText, baseX, baseY, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height);// 获取View最短边的长度
        setMeasuredDimension(min, min);// 强制改View为以最短边为长度的正方形

        float strokeWidth2 = this.strokeWidth > this.backgroundStrokeWidth ? this.strokeWidth
                : this.backgroundStrokeWidth;
        // The wider of the two strokes sets the inset, so neither ring is clipped at the square's
        // edges.
        rectF.set(0 + strokeWidth2 / 2, 0 + strokeWidth2 / 2, min - strokeWidth2 / 2, min
                - strokeWidth2 / 2);

    }

    public int getProgress() {
        return progress;
    }

    /**
     * Jumps at once without clamping, and resets drawProgress so a later animation starts from
     * here.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        this.drawProgress = progress;
        this.invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * No redraw is requested; the new maximum applies at the next draw.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public float getProgressBarWidth() {
        return strokeWidth;
    }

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
        return color_2;
    }

    public void setColor(int color) {
        this.color_2 = color;
        this.foregroundPaint.setColor(color);
        this.invalidate();
        this.requestLayout();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.backgroundPaint.setColor(backgroundColor);
        this.invalidate();
        this.requestLayout();
    }

    public void setProgressWithAnimation(int progress) {
        // This clamp repeats the check in the two-argument overload.
        setProgressWithAnimation(progress > maxProgress ? maxProgress : progress, 1500);
    }

    public void setProgressWithAnimation(int progress, int duration) {
        // Clamps to 0..maxProgress: with max 100, 150 becomes 100 and -5 becomes 0.
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (progress < 0) {
            progress = 0;
        }
        // Starts from the currently drawn value, so a new call continues from where a running
        // animation is. An earlier animator is cancelled first.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // A float animation lets the arc move smoothly between whole numbers, while the text
        // changes only when the rounded value changes.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(drawProgress, progress);
        mAnimator = valueAnimator;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only drawProgress changes here; progress catches up in onDraw.
                drawProgress = (float) animation.getAnimatedValue();
                CircleRestView.this.invalidate();
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }

}
