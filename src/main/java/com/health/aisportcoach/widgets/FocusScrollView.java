/*
 * NestedScrollView that strokes a rounded focus ring around its visible area, but only while the
 * scroll view itself holds focus. It also animates its scale on focus changes. Ring settings come
 * from the FocusRelativeLayout styled attributes and are fixed in the paint and offset at
 * construction.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.util.DisplayUtils;

public class FocusScrollView extends NestedScrollView {

    private int strokeWidth = dps(2);
    private int strokeColor = 0xFFFFFFFF;
    private int dividerWidth = dps(2);
    private int cornerRadius = dps(8);
    private float scale = 1;
    private RectF drawRect;
    private Paint paint;
    private float offset;
    private boolean isRadiusHalfHeight;

    public FocusScrollView(@NonNull Context context) {
        this(context, null);
    }

    public FocusScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setFocusableInTouchMode(true);
        drawRect = new RectF();
        paint = new Paint();
        obtainAttributes(context, attrs);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The stroke's center sits this far outside each edge: a divider of 2 plus half of a 2 px
        // stroke gives 3.
        offset = dividerWidth + strokeWidth / 2f;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus) {
            animate().scaleX(scale).scaleY(scale).setDuration(100).start();
        } else {
            animate().scaleX(1f).scaleY(1f).setDuration(100).start();
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // isFocused, unlike hasFocus, is false while a child holds focus, so the ring disappears
        // when focus moves into the content.
        if (isFocused()) {
            if (isRadiusHalfHeight) {
                // Rounded to the nearest pixel and kept in the field, replacing the configured
                // radius.
                cornerRadius = (int) (getHeight() / 2f + 0.5f);
            }
            // The canvas here is in scrolled content coordinates, so adding the scroll offsets
            // keeps the ring around the viewport. With scrollY 300 and a height of 200, it spans
            // 300 - offset to 500 + offset vertically.
            drawRect.set(-offset + getScrollX(), -offset + getScrollY(), getWidth() + offset + getScrollX(), getHeight() + offset + getScrollY());
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
        }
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
        typedArray.recycle();
    }

    protected static int dps(int px) {
        return DisplayUtils.getDimensionPxFromPxValue(px);
    }

}
