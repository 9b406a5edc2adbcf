/*
 * A centred white-on-dark label, hidden until startReminder shows a stance prompt and schedules
 * its own hiding.
 */
package com.health.videoplay.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 站位提醒：0 侧面站立，1 正面站立，显示几秒后隐藏
 */
public class PositionReminderView extends TextView {
    private static final long SHOW_TIME = 3000;
    private final Runnable hideRunnable = () -> setVisibility(GONE);

    public PositionReminderView(Context context) {
        this(context, null);
    }

    public PositionReminderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PositionReminderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setVisibility(GONE);
    }

    public void startReminder(int side) {
        // Cancelling the pending hide first lets a repeated call restart the full three seconds
        // instead of hiding early.
        removeCallbacks(hideRunnable);
        // Any side other than 0 shows the front-facing text.
        setText(side == 0 ? "请侧面站立运动" : "请正面站立运动");
        setVisibility(VISIBLE);
        postDelayed(hideRunnable, SHOW_TIME);
    }

    public void releaseAll() {
        // Drops the pending hide task so it cannot run later.
        removeCallbacks(hideRunnable);
        setVisibility(GONE);
    }
}
