/*
 * Draws a dark rounded bar, a green fill proportional to progress while the wake-up state is not
 * 0, and a centred prompt over both.
 */
package com.health.videoplay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 唤醒进度条。状态 0：未检测到人；1：检测中，显示进度（0~100）
 */
public class WakeUpProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private int wakeUpState;

    public WakeUpProgressView(Context context) {
        this(context, null);
    }

    public WakeUpProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WakeUpProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setWakeUpState(int state) {
        wakeUpState = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), r = h / 2;
        rect.set(0, 0, getWidth(), h);
        paint.setColor(0x66000000);
        canvas.drawRoundRect(rect, r, r, paint);
        // Any state other than 0 counts as detecting, and progress 0 draws no fill.
        if (wakeUpState != 0 && progress > 0) {
            // Fill width is a fraction of the full width: 400 px at progress 50 gives 200 px.
            rect.right = getWidth() * progress / 100f;
            paint.setColor(Color.parseColor("#16C89F"));
            canvas.drawRoundRect(rect, r, r, paint);
        }
        paint.setColor(Color.WHITE);
        // Text size and baseline scale with height: at 40 px the text size is 18 and the baseline
        // sits at 26.
        paint.setTextSize(h * 0.45f);
        canvas.drawText(wakeUpState == 0 ? "请站到摄像头前" : "请保持动作 " + progress + "%", getWidth() / 2f, h * 0.65f, paint);
    }
}
