/*
 * Draws total numbered circles spread across the padded width and joined by lines, with index
 * current and every index before it highlighted.
 */
package com.health.videoplay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 挑战关卡步骤条：total 个圆点连成一线，已到达的关卡高亮
 */
public class TopProgressStepView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current;
    private int total;

    public TopProgressStepView(Context context) {
        this(context, null);
    }

    public TopProgressStepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopProgressStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setInfo(int current, int total) {
        this.current = current;
        this.total = total;
        invalidate();
    }

    public void setIndexStep(int index) {
        current = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (total <= 0) return;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float cy = getHeight() / 2f;
        // Radius is capped by half the height and by a third of each step's share of the width:
        // width 300, height 40, total 5 gives min(20, 20) = 20.
        float r = Math.min(getHeight() / 2f, w / (total * 3f));
        // Spacing keeps the first and last circles inside the width, (300 - 40) / 4 = 65 in that
        // example; a single step needs no spacing.
        float gap = total > 1 ? (w - 2 * r) / (total - 1) : 0;
        float x0 = getPaddingLeft() + r;
        paint.setStrokeWidth(r / 4);
        for (int i = 0; i < total; i++) {
            float cx = x0 + gap * i;
            int color = i <= current ? Color.parseColor("#FFC530") : 0x66FFFFFF;
            paint.setColor(color);
            // The connector runs from the previous circle's right edge to this circle's left edge,
            // in this step's colour.
            if (i > 0) canvas.drawLine(cx - gap + r, cy, cx - r, cy, paint);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(r);
            // The baseline sits r/3 below centre so digits at text size r look vertically centred.
            canvas.drawText(String.valueOf(i + 1), cx, cy + r / 3, paint);
        }
    }
}
