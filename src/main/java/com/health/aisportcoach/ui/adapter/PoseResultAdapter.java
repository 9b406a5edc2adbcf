/*
 * Binds each pose-correction item into a row that shows its action time, a suggestion text and two
 * rounded images, one for each action URL. Rows come from an initially empty list passed to
 * BaseQuickAdapter. Clicking a row requests focus. The focus listener then does the visual work:
 * it shows the description area, raises the row and records it in focusedView.
 */
package com.health.aisportcoach.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.util.DisplayUtils;
import com.health.aisportcoach.util.ExtensionUtils;
import com.health.aisportcoach.widgets.baseadapter.BaseQuickAdapter;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;
import com.health.videoplay.ui.bean.IncrrectActionListModel;

import java.util.ArrayList;

public class PoseResultAdapter extends BaseQuickAdapter<IncrrectActionListModel> {
    /**
     * Holds the row that most recently gained focus. It is not cleared when that row loses focus,
     * so it keeps pointing at the last focused row.
     */
    private View focusedView;
    public PoseResultAdapter(Context context) {
        super(context, R.layout.item_pose_result_adapter, new ArrayList<IncrrectActionListModel>());
    }
    public View getFocusedView(){
        return focusedView;
    }
    @Override
    protected void convert(BaseViewHolder viewHolder, final IncrrectActionListModel info) {
        final RelativeLayout layout = viewHolder.getView(R.id.fitness_adapter_layout);
        // Clicking only requests focus, so all visual changes go through the focus listener below;
        // each bind replaces the listeners left on a recycled row.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.requestFocus();
            }
        });
        // setZ exists only from API 21. Rows start at elevation 10, go to 100 while focused and
        // drop to 11 after losing focus.
        if (Build.VERSION.SDK_INT >= 21) {
            layout.setZ(10);
        }
        RelativeLayout rlImageLayout = viewHolder.getView(R.id.image_layout);
        ImageView rightImage = viewHolder.getView(R.id.right_image);
        ImageView leftImage = viewHolder.getView(R.id.left_image);

        final TextView actionTime = viewHolder.getView(R.id.action_time);
        TextView actionTip = viewHolder.getView(R.id.action_tip);
        final View descLayout = viewHolder.getView(R.id.ctl_desc_layout);
        layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Width is forced to MATCH_PARENT before the description is made visible.
                    descLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    descLayout.setVisibility(View.VISIBLE);
                    focusedView = layout;
                    if (Build.VERSION.SDK_INT >= 21) {
                        layout.setZ(100);
                    }
                    ExtensionUtils.smoothScaleViewFocused(layout);
                } else {
                    descLayout.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= 21) {
                        layout.setZ(11);
                    }
                    ExtensionUtils.smoothScaleViewNormal(layout);
                }
            }
        });
        Log.i("lyy", "info--" + info);
        // When info is null, no text or image is set, so a recycled row keeps what it showed for
        // its previous item.
        if (info != null) {
            actionTime.setText(info.actionTime);
            // The no-body-detected message is shown as is. Any other suggestion gets a fixed
            // suffix appended.
            if ("没有检测到人体".equals(info.actionSuggestion)) {
                actionTip.setText(info.actionSuggestion);
            } else {
                actionTip.setText(info.actionSuggestion + ",请参考标准动作规范");
            }
            // Both images use a 16 px radius converted by DisplayUtils. The four boolean flags for
            // the left image are the exact inverse of those for the right.
            ImageLoadHelper.loadRoundImage(leftImage, info.crrectActionUrl, DisplayUtils.getDimensionPxFromPxValue(16), false, true, false, true);
            ImageLoadHelper.loadRoundImage(rightImage, info.incrrectActionUrl, DisplayUtils.getDimensionPxFromPxValue(16), true, false, true, false);
        }
    }
}
