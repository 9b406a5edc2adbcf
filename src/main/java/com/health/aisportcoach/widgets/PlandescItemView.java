/*
 * Vertical compound view that inflates view_plandesc_item into itself and exposes setters for its
 * title and content text views.
 */
package com.health.aisportcoach.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.health.aisportcoach.R;

/**
 * Plan description block: a title line and its content text.
 */
public class PlandescItemView extends LinearLayout {
    private final TextView tvTitle;
    private final TextView tvContent;

    public PlandescItemView(Context context) {
        this(context, null);
    }

    public PlandescItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Orientation is set before inflating, so whatever the layout adds directly under this
        // view stacks top to bottom.
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_plandesc_item, this);
        tvTitle = findViewById(R.id.tv_plandesc_title);
        tvContent = findViewById(R.id.tv_plandesc_content);
    }

    public void setTitleText(String title) {
        // The setters keep no state and write straight through, so passing null clears the text.
        tvTitle.setText(title);
    }

    public void setContentText(String content) {
        tvContent.setText(content);
    }
}
