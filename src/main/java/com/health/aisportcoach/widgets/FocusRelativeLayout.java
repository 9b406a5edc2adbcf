/*
 * RelativeLayout that draws a rounded focus ring around itself whenever it or one of its
 * descendants holds focus. It animates its own scale only when it gains or loses focus itself. The
 * ring is stroked in dispatchDraw after the children, so it sits on top of them. The paint and
 * offset are fixed in the constructor from the FocusRelativeLayout styled attributes.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.health.aisportcoach.R;
import com.health.aisportcoach.util.DisplayUtils;
import com.health.aisportcoach.util.MLog;

public class FocusRelativeLayout extends RelativeLayout {

    private int strokeWidth = dps(2);
    private int strokeColor = 0xFFFFFFFF;
    private int dividerWidth = dps(2);
    private int cornerRadius = dps(8);
    private float scale = 1;
    private RectF drawRect;
    private Paint paint;
    /**
     * Distance from the view edge to the stroke's center line. A divider of 4 plus half of a 2 px
     * stroke gives 5, leaving a 4 px gap before the stroke's inner edge.
     */
    private float offset;
    private boolean isRadiusHalfHeight;

    public FocusRelativeLayout(Context context) {
        this(context, null);
    }

    public FocusRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setFocusableInTouchMode(true);
        drawRect = new RectF();
        paint = new Paint();
        obtainAttributes(context, attrs);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Computed once, so the stroke and divider values are fixed after construction.
        offset = dividerWidth + strokeWidth / 2f;
        // Lets children take focus before this layout; hasFocus in dispatchDraw still shows the
        // ring while a child holds focus.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus) {
            animate().scaleX(scale).scaleY(scale).setDuration(100).start();
        } else {
            animate().scaleX(1f).scaleY(1f).setDuration(100).start();
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        MLog.d("onFocusChanged_gainFocus=" + gainFocus);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        boolean hasFocus = hasFocus();
        if (hasFocus) {
            if (isRadiusHalfHeight) {
                // Rounded to the nearest pixel: a 45 px height gives 22.5 + 0.5 = 23. The result
                // overwrites the field, so any configured radius is lost.
                cornerRadius = (int) (getHeight() / 2f + 0.5f);
            }
            // The rectangle extends offset past every edge, so the ring is drawn outside the
            // view's own bounds.
            drawRect.set(-offset, -offset, getWidth() + offset, getHeight() + offset);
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

    private static int dps(int px) {
        return DisplayUtils.getDimensionPxFromPxValue(px);
    }

}
