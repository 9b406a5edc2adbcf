/*
 * Text view that prepares a round-capped yellow paint and, on each draw, rebuilds a horizontal
 * path across its full width before the base class draws the text.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.health.aisportcoach.util.DisplayUtils;

public class ActionNameTextView extends AppCompatTextView {
    private Path mPath;
    private Paint mPaint;
    private int strokeWidth;

    public ActionNameTextView(Context context) {
        this(context, null);
    }

    public ActionNameTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionNameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#FFDE31"));
        // Stroke width is the scaled pixel size DisplayUtils returns for a value of 4, kept as an
        // int for the path offset in onDraw.
        strokeWidth = DisplayUtils.getDimensionPxFromPxValue(4);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused, so it is reset first; otherwise it would gain another segment on
        // every frame.
        mPath.reset();
        mPath.moveTo(0, strokeWidth / 2);
        mPath.lineTo(getWidth(), strokeWidth / 2);
        super.onDraw(canvas);
    }
}
