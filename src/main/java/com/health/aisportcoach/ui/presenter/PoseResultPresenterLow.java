/*
 * Binds one incorrect-action row. It writes the action name and suggestion into a text view, loads
 * the correct-action image with rounded corners, and wires click and focus listeners. A click only
 * requests focus, so every visual change runs through the focus listener. That listener recolors
 * the text, toggles a marquee, changes the row's Z and calls the ExtensionUtils scale helpers.
 */
package com.health.aisportcoach.ui.presenter;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BasePresenter;
import com.health.aisportcoach.base.BaseViewHolder;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.util.DisplayUtils;
import com.health.aisportcoach.util.ExtensionUtils;
import com.health.videoplay.ui.bean.IncrrectActionListModel;

public class PoseResultPresenterLow extends BasePresenter<IncrrectActionListModel> {
    public PoseResultPresenterLow() {
        super(R.layout.item_pose_result_adapter_for_low);
    }

    @Override
    public void convert(BaseViewHolder holder, IncrrectActionListModel info, int position) {
        RelativeLayout layout = holder.getView(R.id.fitness_adapter_layout);
        ImageView leftImage = holder.getView(R.id.left_image);
        TextView actionTime = holder.getView(R.id.action_time);
        // Listeners are set again on every bind, replacing any set on a reused row, so each
        // captures this row's own layout and text view.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.requestFocus();

            }
        });
        // setZ exists only from API 21, hence the guard; 10 is the resting depth of a row that has
        // never had focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layout.setZ(10);
        }
        layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    actionTime.setTextColor(ContextCompat.getColor(v.getContext(), R.color.color_FFDE31));
                    actionTime.setSelected(true);
                    // A marquee only scrolls while the text view is selected; a repeat limit of -1
                    // makes it loop until focus leaves.
                    actionTime.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    actionTime.setMarqueeRepeatLimit(-1);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // 100 draws the focused row above its neighbours; on blur it drops to 11,
                        // not back to 10.
                        layout.setZ(100);
                    }
                    ExtensionUtils.smoothScaleViewFocused(layout);

                } else {
                    actionTime.setTextColor(ContextCompat.getColor(v.getContext(), R.color.white_70_percent));
                    actionTime.setSelected(false);
                    actionTime.setEllipsize(TextUtils.TruncateAt.END);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        layout.setZ(11);
                    }
                    ExtensionUtils.smoothScaleViewNormal(layout);
                }
            }
        });
        Log.i("lyy", "info--" + info);
        if (info != null) {
            actionTime.setText(info.actionName + ":" + info.actionSuggestion);
            ImageLoadHelper.loadRoundImage(leftImage, info.crrectActionUrl, DisplayUtils.getDimensionPxFromPxValue(16),false,false,false,false);
        }
    }


}
