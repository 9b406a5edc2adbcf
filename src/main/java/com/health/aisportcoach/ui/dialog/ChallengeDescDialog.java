/*
 * Displays a title and description text inside a scroll view. initView binds the views and moves
 * focus to the scroll view. setDialogContent stores both strings and only writes a string into its
 * view when it is non-empty.
 */
package com.health.aisportcoach.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseDialog;

/**
 * @des: 描述dialog
 */
public class ChallengeDescDialog extends BaseDialog {

    // 标题
    private String title;
    // 描述
    private String content;

    // 标题
    private TextView tvTitle;
    // 描述
    private TextView tvText;

    private NestedScrollView nsvText;

    public ChallengeDescDialog(Context context) {
        super(context);
    }

    @Override
    public void initView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        tvText = view.findViewById(R.id.tv_text);
        nsvText = view.findViewById(R.id.nsv_text);
        nsvText.requestFocus();
    }

    /**
     * 设置dialog内容
     * @param title 标题
     * @param content 描述
     */
    public void setDialogContent(String title, String content) {
        this.title = title;
        this.content = content;

        // A null or empty title or content leaves that view's current text unchanged, so an
        // earlier value or the layout's default stays visible.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            tvText.setText(content);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_desc;
    }
}
