/*
 * Draws a stroke-only rounded rectangle used as a focus ring. Its values come either from explicit
 * arguments or from the FocusRelativeLayout styled attributes. Each draw call rebuilds the paint
 * settings, the inset rectangle and the corner radius from the current fields, so a setter's
 * change shows at the next draw. The overridden draw replaces GradientDrawable's own painting.
 * Both constructors install a callback whose three methods do nothing.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.health.aisportcoach.R;
import com.health.aisportcoach.util.DisplayUtils;

public class FocusDrawable extends GradientDrawable {

    /**
     * Both constructors overwrite every one of these starting values, either from their arguments
     * or from the styled attributes.
     */
    private int strokeWidth = dps(2);
    private int strokeColor = 0xFFFFFFFF;
    /**
     * Not read by draw; FocusLayoutDelegate adds it to the stroke width to pad its view.
     */
    private int dividerWidth = dps(2);
    private int cornerRadius = dps(8);
    /**
     * Not read by draw; FocusLayoutDelegate and FocusScaleConstraintLayout read it to scale their
     * views when focused.
     */
    private float scale = 1;

    private Paint mPaint;
    /**
     * Reused on each draw instead of allocating a new rectangle per frame.
     */
    private RectF drawRectF = new RectF();
    private boolean isRadiusHalfHeight;

    public FocusDrawable(int strokeWidth, int strokeColor, int dividerWidth, int cornerRadius, float scale, boolean isRadiusHalfHeight) {
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.dividerWidth = dividerWidth;
        this.cornerRadius = cornerRadius;
        this.scale = scale;
        this.isRadiusHalfHeight = isRadiusHalfHeight;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setCallback(new Callback() {
            @Override
            public void invalidateDrawable(@NonNull Drawable who) {

            }

            @Override
            public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {

            }

            @Override
            public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {

            }
        });
    }

    public FocusDrawable(Context context, AttributeSet attrs) {
        obtainAttributes(context, attrs);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setCallback(new Callback() {
            @Override
            public void invalidateDrawable(@NonNull Drawable who) {

            }

            @Override
            public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {

            }

            @Override
            public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {

            }
        });
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        // FocusRelativeLayout attributes, read by index
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FocusRelativeLayout);
        strokeWidth = typedArray.getDimensionPixelSize(5, dps(0));
        dividerWidth = typedArray.getDimensionPixelSize(4, dps(0));
        cornerRadius = typedArray.getDimensionPixelSize(0, dps(0));
        strokeColor = typedArray.getColor(3, 0xFFFFFFFF);
        isRadiusHalfHeight = typedArray.getBoolean(1, false);
        scale = typedArray.getFloat(2, 1);
        // Recycling hands the array back to the framework, so every value must be copied into
        // fields before this call.
        typedArray.recycle();
    }

    @Override
    public void draw(@androidx.annotation.NonNull Canvas canvas) {
        mPaint.setColor(strokeColor);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        Rect bounds = getBounds();
        // The stroke is centered on the path, so insetting by half its width keeps the whole
        // stroke inside the bounds. A 4 px stroke on bounds 0..100 by 0..40 gives a rectangle of
        // 2..98 by 2..38.
        drawRectF.left = bounds.left + strokeWidth / 2.0f;
        drawRectF.right = bounds.right - strokeWidth / 2.0f;
        drawRectF.top = bounds.top + strokeWidth / 2.0f;
        drawRectF.bottom = bounds.bottom - strokeWidth / 2.0f;
        // Half-height mode makes the ends fully round: with the 36 px tall rectangle above, the
        // radius is 18. Otherwise a zero or negative cornerRadius gives square corners.
        int radius = isRadiusHalfHeight ? (int) (drawRectF.height() / 2) : cornerRadius > 0 ? cornerRadius : 0;
        canvas.drawRoundRect(drawRectF, radius, radius, mPaint);
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidateSelf();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidateSelf();
    }

    public int getDividerWidth() {
        return dividerWidth;
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        invalidateSelf();
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }


    /**
     * Unlike the other setters this does not call invalidateSelf, so the new radius shows at the
     * next draw the view asks for.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public boolean isRadiusHalfHeight() {
        return isRadiusHalfHeight;
    }

    public void setRadiusHalfHeight(boolean radiusHalfHeight) {
        isRadiusHalfHeight = radiusHalfHeight;
        invalidateSelf();
    }

    /**
     * Converts through DisplayUtils; the field defaults and the attribute fallbacks all pass
     * through it.
     */
    private static int dps(int px) {
        return DisplayUtils.getDimensionPxFromPxValue(px);
    }

}
