/*
 * Draws a circular progress ring as a full background arc plus a progress arc that starts at 12
 * o'clock and sweeps clockwise in proportion to drawProgress over max. It can also draw a centred
 * number showing max minus the rounded progress. Styling comes from XML attributes read once in
 * the constructor and can be changed later through the width and color setters. Progress can be
 * set at once or animated by a ValueAnimator whose updates move drawProgress and redraw. onDraw
 * then rounds drawProgress into mProgress, which getProgress and the animation callback report.
 */
package com.health.videoplay.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.health.videoplay.R;

public class CircularProgressView extends View {

    private Paint mBackPaint;//背后的原型画笔
    private Paint mProgPaint;//进度的圆形画笔
    /**
     * Only created when showNumber is true; onDraw skips the text while it is null.
     */
    private Paint mPaint;//文字画笔

    /**
     * Square bounds shared by both arcs, recomputed in onMeasure and read in onDraw.
     */
    private RectF mRectF = new RectF();//绘制区
    /**
     * Integer progress; during an animation it lags drawProgress and is refreshed from it only in
     * onDraw.
     */
    private int mProgress;//进度
    private boolean isGradient = false;//是否是渐变色

    private int[] mColorArray;//渐变色数组
    private boolean isDash;//是否是虚线
    private boolean isRound;//两端是否带圆弧
    private float max = 100;//最大值
    /**
     * Value actually drawn; it moves continuously while mAnimator runs and is the starting point
     * of the next animation.
     */
    private float drawProgress = 0;
    /**
     * Kept so a later animated setProgress can cancel this animation before starting its own.
     */
    private ValueAnimator mAnimator;
    private boolean isShowNumer;
    private OnAnimationProgress onAnimationProgress;
    private OnTimeRun onTimeRun;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //读取属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView);

        //背景与更新色  默认不渐变
        isGradient = typedArray.getBoolean(R.styleable.CircularProgressView_isGradient, false);
        //创建背景画笔
        mBackPaint = new Paint();
        //能否是虚线
        isDash = typedArray.getBoolean(R.styleable.CircularProgressView_dash, false);

        //两端是否带圆弧   默认带圆弧
        isRound = typedArray.getBoolean(R.styleable.CircularProgressView_round, true);

        max = typedArray.getFloat(R.styleable.CircularProgressView_cmax, 100);

        isShowNumer = typedArray.getBoolean(R.styleable.CircularProgressView_showNumber, false);

        //初始化背景画笔
        mBackPaint.setStyle(Paint.Style.STROKE);//空心.
        if (isRound) {
            mBackPaint.setStrokeCap(Paint.Cap.ROUND);//设置两端末尾的形状 ROUND圆弧形
        }
        mBackPaint.setAntiAlias(true);//抗锯齿
        mBackPaint.setDither(true);//图像则在绘制到屏幕上时寻求颜色的平滑过渡
        // getDimension returns pixels, so the default is 5 px; the wider of this and progWidth
        // sets the ring inset in onMeasure.
        mBackPaint.setStrokeWidth(typedArray.getDimension(R.styleable.CircularProgressView_backWidth, 5));//设置画笔刷画出来路径的宽度
        mBackPaint.setColor(typedArray.getColor(R.styleable.CircularProgressView_backColor, Color.LTGRAY));//画笔颜色


        if (isDash) {
            // The progress paint below gets the same 2.5 on, 2.5 off pattern with phase 1, so both
            // arcs share one dash spacing.
            mBackPaint.setPathEffect(new DashPathEffect(new float[]{2.5f, 2.5f}, 1)); // 绘制为虚线形式
        }


        //初始化进度圆形画笔
        mProgPaint = new Paint();
        mProgPaint.setStyle(Paint.Style.STROKE);//空心.
        if (isRound) {//两端是否带圆弧
            mProgPaint.setStrokeCap(Paint.Cap.ROUND);//设置两端末尾的形状 ROUND圆弧形
        }
        mProgPaint.setAntiAlias(true);//抗锯齿
        mProgPaint.setDither(true);//图像则在绘制到屏幕上时寻求颜色的平滑过渡
        mProgPaint.setStrokeWidth(typedArray.getDimension(R.styleable.CircularProgressView_progWidth, 10));//设置画笔刷画出来路径的宽度
        if (isDash) {
            mProgPaint.setPathEffect(new DashPathEffect(new float[]{2.5f, 2.5f}, 1)); // 绘制为虚线形式
        }

        if (isGradient) {
            //从开始颜色渐变到结束颜色
            int startColor = typedArray.getColor(R.styleable.CircularProgressView_progStartColor, Color.WHITE);
            int endColor = typedArray.getColor(R.styleable.CircularProgressView_progEndColor, Color.WHITE);

            // The gradient runs along x from 0 to 100 px in view coordinates whatever the ring
            // size; CLAMP paints startColor left of x=0 and endColor right of x=100.
            Shader shader = new LinearGradient(0, 0, 100.0f, 0, startColor, endColor, Shader.TileMode.CLAMP);
            mProgPaint.setShader(shader);
        } else {
            // Used only without a gradient; setProgColor later removes any shader so that a plain
            // color applies.
            mProgPaint.setColor(typedArray.getColor(R.styleable.CircularProgressView_progColor, Color.BLUE));//画笔颜色
        }

        //初始化数值
        mProgress = typedArray.getInteger(R.styleable.CircularProgressView_cprogress, 0);
        // Starts drawProgress at the XML progress so the first draw and the first animation begin
        // there.
        drawProgress = mProgress;
        typedArray.recycle();


        //初始化文字画笔
        if (isShowNumer) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL);
            Typeface typeface = Typeface.DEFAULT;
            Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
            mPaint.setTypeface(typeface);
            mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.px_200));
            mPaint.getFontMetrics(fontMetrics);
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_FFF8F8F8));
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //圆形区域
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 200x200 view with no padding, backWidth 5 and progWidth 10 gives minSize 190
        // and a rect from 5 to 195; strokes are centred on the arc, so insetting by the widest
        // stroke keeps it inside the view.
        int minSize = (int) (Math.min(width, height) - Math.max(mBackPaint.getStrokeWidth(), mProgPaint.getStrokeWidth()));
        int left = (width - minSize) / 2 + getPaddingLeft();
        int top = (height - minSize) / 2 + getPaddingTop();
        //设置圆的位置
        mRectF.left = left;
        mRectF.top = top;
        mRectF.right = left + minSize;
        mRectF.bottom = top + minSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float sweepA = isDash ? 359.9f : 360;
        // Rounds to the nearest integer, e.g. 42.6 becomes 43; this is the only place mProgress
        // follows an animation.
        mProgress = (int) (drawProgress + 0.5f);
        //画背后的圆弧
        canvas.drawArc(mRectF, 270, sweepA, false, mBackPaint);
        //画progress的圆弧
        canvas.drawArc(mRectF, 270, sweepA * (drawProgress / max), false, mProgPaint);

        // The text is centred on the circle's drawing area.
        float centerX = mRectF.centerX();
        float centerY = mRectF.centerY();
        if (mPaint != null) {
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            float v = fontMetrics.bottom - fontMetrics.top;
            // Shows the remaining amount, e.g. max 60 and mProgress 45 display "15".
            String str = String.valueOf((int) (max - mProgress));
            float fontTotalWidth = mPaint.measureText(str);
            // The baseline is derived from the font metrics so the glyphs sit around centerY
            // instead of starting at it.
            float y = centerY - Math.abs(fontMetrics.ascent + fontMetrics.descent) / 2 + v / 2;

            Log.d("tagggg-", "max - >" + max + " pro- >" + mProgress);
            // Shifted left by half the measured width to centre the text horizontally.
            canvas.drawText(str, centerX - fontTotalWidth * 0.5f, y, mPaint);
        }
    }

    //获取进度
    public int getProgress() {
        return mProgress;
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // Sets both values so getProgress is right before the next draw; a running animator is not
        // cancelled here.
        this.mProgress = progress;
        drawProgress = progress;
        invalidate();
    }


    public void setMaxProgress(int max) {
        // No redraw here; the new max applies at the next draw and is the limit the animated
        // setProgress clamps to.
        this.max = max;
    }

    /**
     * 设置进度，主要用于进度的属性动画过程值的改变
     */
    public void setProgress(int progress, long delayTime) {
        // Only the upper bound is clamped; values below zero pass through.
        if (progress > max) {
            progress = (int) max;
        }
        // A zero or negative duration skips animation and sets the value directly.
        if (delayTime <= 0) {
            setProgress(progress);
            return;
        }
        // Animates from the currently drawn value, so a running animation is picked up from where
        // it was; an earlier animator is cancelled first.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(drawProgress, progress);
        mAnimator = valueAnimator;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawProgress = (float) animation.getAnimatedValue();
                invalidate();
                if (onAnimationProgress != null) {
                    // Passes mProgress, which onDraw sets, so the value is the one rounded at the
                    // last drawn frame rather than this update's value.
                    onAnimationProgress.onAnimationProgress(mProgress);
                }
                if (onTimeRun != null) {
                    // Milliseconds elapsed since this animator started.
                    onTimeRun.onTimeRun(animation.getCurrentPlayTime());
                }
            }
        });
        valueAnimator.setDuration(delayTime);
        // Linear, so progress grows at a constant rate across delayTime.
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }


    public void setOnAnimationProgress(OnAnimationProgress onAnimationProgress) {
        this.onAnimationProgress = onAnimationProgress;
    }

    //动画已经执行了多久
    public void setOnTimeRun(OnTimeRun onTimeRun) {
        this.onTimeRun = onTimeRun;
    }

    public interface OnAnimationProgress {
        void onAnimationProgress(int currentProgress);
    }


    public interface OnTimeRun {
        void onTimeRun(long curTime);
    }


    /**
     * 设置背后进度条宽度
     *
     * @param width 宽度
     */
    public void setBackWidth(int width) {
        // Takes pixels; invalidate does not remeasure, so the ring inset from onMeasure keeps its
        // old value until the next layout pass.
        mBackPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * 设置背后进度条颜色
     *
     * @param color 颜色资源id
     */
    public void setBackColor(@ColorRes int color) {
        mBackPaint.setColor(ContextCompat.getColor(getContext(), color));
        invalidate();
    }

    /**
     * 设置进度条宽度
     *
     * @param width 宽度
     */
    public void setProgWidth(int width) {
        mProgPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * 设置进度的颜色
     *
     * @param color 颜色资源id
     */
    public void setProgColor(@ColorRes int color) {
        mProgPaint.setColor(ContextCompat.getColor(getContext(), color));
        // Clears the gradient set in the constructor, because a paint's shader takes precedence
        // over its color.
        mProgPaint.setShader(null);
        invalidate();
    }

}
