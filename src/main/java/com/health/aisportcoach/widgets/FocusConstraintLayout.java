/*
 * A ConstraintLayout that shows its own focus. On gaining focus it animates to a configured scale
 * and draws a rounded stroke ring just outside its bounds; on losing focus it animates back to
 * scale 1. Ring size, colour, corner radius and scale come from XML attributes read once in the
 * constructor. dispatchDraw paints the ring over the children only while this view itself is
 * focused.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.health.aisportcoach.R;
import com.health.aisportcoach.util.DisplayUtils;

public class FocusConstraintLayout extends ConstraintLayout {

    /**
     * These starting values are replaced in obtainAttributes, whose defaults are 0 for sizes,
     * white for colour and 1 for scale.
     */
    private int strokeWidth = dps(2);
    private int strokeColor = 0xFFFFFFFF;
    private int dividerWidth = dps(2);
    private int cornerRadius = dps(8);
    private RectF drawRect;
    private Paint paint;
    private float offset;
    private boolean isRadiusHalfHeight;
    private float scale = 1f;

    public FocusConstraintLayout(Context context) {
        this(context, null);
    }

    public FocusConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Focusable in touch mode as well, so a touch can also give it focus and the ring.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        drawRect = new RectF();
        paint = new Paint();
        // Attributes are read before the paint is set up, so the paint uses their values.
        obtainAttributes(context, attrs);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The stroke is centred on the path, so this places its inner edge dividerWidth outside
        // the view. Example: a divider of 4 and a stroke of 2 give an offset of 5, and the ring
        // covers 4 to 6 px beyond each edge.
        offset = dividerWidth + strokeWidth / 2f;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus) {
            // A 100 ms scale animation; with a scale of 1 no change is visible.
            this.animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(100)
                    .start();
        } else {
            this.animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(100)
                    .start();
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the ring lies on top of them. The ring sits outside the
        // bounds, so it shows only where the parent does not clip.
        super.dispatchDraw(canvas);
        if (this.isFocused()) {
            if (isRadiusHalfHeight) {
                // Pill shape: a height of 45 gives 22.5 + 0.5 = 23. This overwrites the field on
                // every focused draw.
                cornerRadius = (int) (getHeight() / 2f + 0.5f);
            }
            drawRect.set(-offset, -offset, getWidth() + offset, getHeight() + offset);
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
        }
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        // Values are read by index into the styleable array; absent attributes take the given
        // defaults.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FocusRelativeLayout);
        strokeWidth = ta.getDimensionPixelSize(5, dps(0));
        dividerWidth = ta.getDimensionPixelSize(4, dps(0));
        cornerRadius = ta.getDimensionPixelSize(0, dps(0));
        strokeColor = ta.getColor(3, 0xffffffff);
        isRadiusHalfHeight = ta.getBoolean(1, false);
        scale = ta.getFloat(2, 1f);
        ta.recycle();
    }

    /**
     * Converts through DisplayUtils.getDimensionPxFromPxValue.
     */
    protected static int dps(int dps) {
        return DisplayUtils.getDimensionPxFromPxValue(dps);
    }

}
