/*
 * Constraint layout that, while it has focus, paints a half-transparent yellow rectangle over its
 * bounds through an outer blur, so a glow shows around its edges above its children. It makes
 * itself focusable, in touch mode too, so it can take that focus.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.health.aisportcoach.util.DisplayUtils;

/**
 * 自定义模糊 BackgroundView
 */
public class BlurConstrantlayout extends ConstraintLayout {
    private RectF drawRect;
    private Paint paint;

    public BlurConstrantlayout(Context context) {
        this(context, null);
    }

    public BlurConstrantlayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurConstrantlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawRect = new RectF();
        paint = new Paint();
        paint.setColor(Color.parseColor("#80ffde31"));
        paint.setStyle(Paint.Style.FILL);
        // OUTER keeps only the blurred halo outside the rectangle; the radius is the scaled size
        // for 24.
        final BlurMaskFilter mBlurMaskFilter = new BlurMaskFilter(DisplayUtils.getDimensionPxFromPxValue(24), BlurMaskFilter.Blur.OUTER);
        paint.setMaskFilter(mBlurMaskFilter);//设置滤镜效果。
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        // The glow is drawn after the base foreground, so it sits on top of the children and any
        // foreground drawable.
        super.onDrawForeground(canvas);
        if (isFocused()) {
            drawRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRect(drawRect, paint);
        }
    }

    public static void disableHardwareRendering(View view) {
        // setLayerType exists from API 11 onward; a software layer lets the blur mask filter
        // render where hardware drawing does not support it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

}
