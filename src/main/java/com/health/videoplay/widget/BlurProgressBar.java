/*
 * Draws a rounded translucent track inside the padding and a yellow fill over it whose length
 * follows progress, with a glow around the fill.
 */
package com.health.videoplay.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带外发光的水平进度条，进度 0~100
 */
public class BlurProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public BlurProgressBar(Context context) {
        this(context, null);
    }

    public BlurProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Software layer because BlurMaskFilter has no effect under hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setColor(Color.parseColor("#FFC530"));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        // Half the inner height gives fully rounded ends and also serves as the glow radius.
        float r = (bottom - top) / 2;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, r, r, trackPaint);
        if (progress > 0) {
            // No mask filter when the inner height is zero; SOLID keeps the fill opaque and adds
            // the glow outside it.
            progressPaint.setMaskFilter(r > 0 ? new BlurMaskFilter(r, BlurMaskFilter.Blur.SOLID) : null);
            // Reuses rect by moving its right edge: an inner width of 200 at progress 25 ends the
            // fill 50 px from the left padding.
            rect.right = left + (right - left) * progress / 100f;
            canvas.drawRoundRect(rect, r, r, progressPaint);
        }
    }
}
