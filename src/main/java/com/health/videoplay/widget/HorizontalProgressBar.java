/*
 * Draws a flat horizontal bar: a full-size background rectangle, a fill from the left edge whose
 * length is progress over max, and optional thin tick marks at given values. Ticks at or left of
 * the fill end use pointForwardColor, the others pointBackgroundColor. Each setter stores its
 * value and invalidates, and onDraw reads only these fields.
 */
package com.health.videoplay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.health.videoplay.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalProgressBar extends View {

    private int backgroundColor;
    private int progressColor;
    private int mCurrentProgress;
    private int mMax;
    /**
     * Tick positions in the same units as progress and mMax; an owned list that setKedu refills.
     */
    private List<Float> points = new ArrayList<>();
    private int pointForwardColor;
    private int pointBackgroundColor;
    /**
     * Tick width in pixels, 2 when the attribute is absent.
     */
    private float pointWidth;

    Paint backgroundPaint;
    Paint progressPaint;
    Paint pointFPaint;
    Paint pointBPaint;


    private static final String TAG = "HorizontalProgressBar";
    private RectF rightRect;
    private RectF leftRect;


    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBar);
        mCurrentProgress = ta.getInt(R.styleable.HorizontalProgressBar_progress, 0);
        mMax = ta.getInt(R.styleable.HorizontalProgressBar_maxProgress, 100);
        backgroundColor = ta.getColor(R.styleable.HorizontalProgressBar_backgroundColor, Color.parseColor("#33000000"));
        progressColor = ta.getColor(R.styleable.HorizontalProgressBar_progressColor, Color.parseColor("#08f9fc"));
        pointForwardColor = ta.getColor(R.styleable.HorizontalProgressBar_pointForwardColor, Color.parseColor("#6026275c"));
        pointBackgroundColor = ta.getColor(R.styleable.HorizontalProgressBar_pointBackgroundColor, Color.parseColor("#6026275c"));
        pointWidth = ta.getDimension(R.styleable.HorizontalProgressBar_pointWidth, 2f);

        ta.recycle();
        initView();

    }

    private void initView() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);

        pointFPaint = new Paint();
        pointFPaint.setColor(pointForwardColor);

        pointBPaint = new Paint();
        pointBPaint.setColor(pointBackgroundColor);

        leftRect = new RectF();
        rightRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size super chose: exact spec sizes are kept, while wrap_content and
        // unspecified both become 30.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));

    }

    private int measureHeight(int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            // A fixed 30 pixels, not scaled by density.
            size = 30;
        }
        return size;
    }

    private int measureWidth(int widthMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            size = 30;
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn for a max of 0 or less, which also keeps the ratios below from dividing
        // by zero.
        if (mMax <= 0) {
            return;
        }

        int height = getHeight();
        int width = getWidth();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        // Example: width 300, progress 40 and max 100 give a 120 px fill.
        float progressLength = width * ((float) mCurrentProgress / (float) mMax);
        canvas.drawRect(0, 0, progressLength, height, progressPaint);
        if (points == null) {
            return;
        }
        for (int i = 0; i < points.size(); i++) {
            // Float division since points are Float: a tick at 50 with max 100 on width 300 starts
            // at x 150 and extends right by pointWidth.
            float leftRight = width * (points.get(i) / mMax);
            // A tick exactly at the fill end counts as passed and takes the forward color.
            if (leftRight <= progressLength) {
                canvas.drawRect(leftRight, 0, leftRight + pointWidth, height, pointFPaint);
            } else {
                canvas.drawRect(leftRight, 0, leftRight + pointWidth, height, pointBPaint);
            }
        }

    }

    public void setProgress(int progress) {
        mCurrentProgress = progress;
        invalidate();
    }

    public int getCurrentProgress() {
        return mCurrentProgress;
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public int getMax() {
        return mMax;
    }

    public void setKedu(List<Float> list) {
        // Copies into the view's own list, so later changes to the caller's list do not affect
        // drawing; addAll throws on a null list.
        points.clear();
        points.addAll(list);
        invalidate();
    }

    public void clearPoints() {
        points.clear();
        invalidate();
    }

}
