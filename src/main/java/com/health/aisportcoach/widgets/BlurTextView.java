/*
 * Text view that, while it has focus, overlays a half-transparent yellow rectangle with an outer
 * blur so a glow shows around its edges. Unlike the layout variant it does not make itself
 * focusable, so focusability has to come from attributes or callers.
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

import androidx.appcompat.widget.AppCompatTextView;

import com.health.aisportcoach.util.DisplayUtils;

public class BlurTextView extends AppCompatTextView {
    private RectF drawRect;
    private Paint paint;

    public BlurTextView(Context context) {
        this(context, null);
    }

    public BlurTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawRect = new RectF();
        paint = new Paint();
        paint.setColor(Color.parseColor("#80ffde31"));
        paint.setStyle(Paint.Style.FILL);
        // The blur radius is the scaled size for 24, and OUTER draws only the halo outside the
        // rectangle.
        final BlurMaskFilter mBlurMaskFilter = new BlurMaskFilter(DisplayUtils.getDimensionPxFromPxValue(24), BlurMaskFilter.Blur.OUTER);
        paint.setMaskFilter(mBlurMaskFilter);//设置滤镜效果。
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        if (isFocused()) {
            drawRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRect(drawRect, paint);
        }

    }

    public static void disableHardwareRendering(View view) {
        // Switches the given view to a software layer, where the blur mask filter is drawn; the
        // guard matches the API level that added setLayerType.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

}
