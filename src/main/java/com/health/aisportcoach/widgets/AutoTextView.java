/*
 * Text view that waits for the next layout pass, then cuts text with an end ellipsis to fit a
 * width budget of four lines minus a reserved width. It records whether the text was cut and posts
 * that flag on the default EventBus.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import com.health.aisportcoach.event.AutoTextEvent;
import com.health.aisportcoach.util.DisplayUtils;

import org.greenrobot.eventbus.EventBus;

public class AutoTextView extends AppCompatTextView {
    private int mEmptyWidth = DisplayUtils.getDimensionPxFromPxValue(200);
    private int availableTextWidth;
    private int mMinLine = 4;
    private boolean isSub = false;

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoTextView(Context context) {
        this(context, null);
    }

    public void setAutoText(final CharSequence text) {
        // Null or empty text returns before any listener is registered, so the shown text and
        // isSub stay as they were and no event is posted.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The budget is computed once and reused by later calls; with 560 px of content
                // width and a reserved 200 px it is 4 × 560 − 200 = 2040 px.
                if (availableTextWidth == 0) {
                    // 根据View的控件宽度乘以最多显示4行 表示可显示空间
                    availableTextWidth = mMinLine * (getWidth() - getPaddingLeft() - getPaddingRight())
                            - mEmptyWidth;
                }
                TextPaint textPaint = getPaint();
                textPaint.setTextSize(getTextSize());
                // ellipsize may return a non-String CharSequence, for example when styled text
                // is passed, so the result is kept as a CharSequence.
                CharSequence subString = TextUtils.ellipsize(text, textPaint, availableTextWidth,
                        TextUtils.TruncateAt.END);
                setText(subString);
                // Content equality, not identity, decides whether the text counts as truncated.
                if (!text.equals(subString)) {
                    isSub = true;
                } else {
                    isSub = false;
                }

                //移除监听
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // One event is posted per setAutoText call, carrying the same flag that isSub
                // returns.
                AutoTextEvent autoTextEvent = new AutoTextEvent();
                autoTextEvent.isSub = isSub;
                EventBus.getDefault().post(autoTextEvent);

            }
        });
    }

    public boolean isSub() {
        return isSub;
    }
}
