/*
 * Binds CustomPlanBean entries into plan cards through BasePresenter's convert callback, using the
 * item_custom_plan_fragment layout. The type field picks the plan title, description and rounded
 * artwork, and courseStatus picks the status badge and the action label. The card wrapper gets a
 * fixed upward focus target and a listener that enlarges it while it has focus.
 */
package com.health.aisportcoach.ui.presenter;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BasePresenter;
import com.health.aisportcoach.base.BaseViewHolder;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.CustomPlanBean;
import com.health.aisportcoach.util.DisplayUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.widgets.FocusContainer;
import com.health.aisportcoach.widgets.FocusRelativeLayout;

public class CustomPlanImageItemPresenter extends BasePresenter<CustomPlanBean> {
    public CustomPlanImageItemPresenter(FocusContainer container) {
        super(R.layout.item_custom_plan_fragment);
    }

    @Override
    public void convert(BaseViewHolder holder, CustomPlanBean element, int position) {
        FocusRelativeLayout wrapperView = holder.getView(R.id.rl_wrapper);
        ImageView planImage = holder.getView(R.id.riv_plan_image);
        TextView tv_custom_status = holder.getView(R.id.tv_custom_status);
        TextView tv_custom = holder.getView(R.id.tv_custom);
        TextView tv_plan_name = holder.getView(R.id.tv_plan_name);
        TextView tv_plan_desc = holder.getView(R.id.tv_plan_desc);
        // Only type "1" gives the first plan variant; any other value, null included, falls to the
        // second, because "1".equals(null) is false.
        if("1".equals(element.type)){
            tv_plan_name.setText("中医方案");
            tv_plan_desc.setText("调理身体健康，中医最在行~");
            // The corner radius is 16 px passed through DisplayUtils, so it follows the same
            // conversion as the other sizes in this card.
            ImageLoadHelper.loadRoundImage(planImage, R.drawable.standard_bg_dzfa_zyfa, DisplayUtils.getDimensionPxFromPxValue(16));
        }else {
            tv_plan_name.setText("减脂方案");
            tv_plan_desc.setText("快速减脂从这里开始~");
            ImageLoadHelper.loadRoundImage(planImage, R.drawable.standard_bg_dzfa_jzfa, DisplayUtils.getDimensionPxFromPxValue(16));
        }
        // There are three states. "0" shows the not-customised badge and the start-customising
        // action. "1" shows the customised badge and start-training. Any other value, null
        // included, also shows the customised badge but with continue-training.
        if("0".equals(element.courseStatus)){
            tv_custom.setText("开始定制");
            tv_custom_status.setText("未定制");
            // The badge background is loaded at 170 by 48, each value converted by DisplayUtils,
            // and the same size is used in all three branches.
            ImageLoadHelper.loadBackground(tv_custom_status,R.drawable.standard_bg_dzfa_wdz, DisplayUtils.getDimensionPxFromPxValue(170), DisplayUtils.getDimensionPxFromPxValue(48));
        }else if("1".equals(element.courseStatus)){
            tv_custom_status.setText("已定制");
            ImageLoadHelper.loadBackground(tv_custom_status,R.drawable.standard_bg_dzfa_ydz, DisplayUtils.getDimensionPxFromPxValue(170), DisplayUtils.getDimensionPxFromPxValue(48));
            tv_custom.setText("开始训练");
        }else{
            tv_custom_status.setText("已定制");
            ImageLoadHelper.loadBackground(tv_custom_status,R.drawable.standard_bg_dzfa_ydz, DisplayUtils.getDimensionPxFromPxValue(170), DisplayUtils.getDimensionPxFromPxValue(48));
            tv_custom.setText("继续训练");
        }

        // Pressing up from the card sends focus to the view with id ry_menu_item, not to whatever
        // lies above it geometrically.
        wrapperView.setNextFocusUpId(R.id.ry_menu_item);
        // Logs the wrapper's selected flag on each focus change. It then scales the focused card
        // to 105% over 100 ms and returns it to 100% when focus leaves.
        wrapperView.setOnFocusChangeListener((v, hasFocus) -> {
            MLog.d("CustomPlanImageItemPresenter", "wrapperView is selected=" + wrapperView.isSelected());
            if (hasFocus) {
                v.animate().scaleX(1.05f).scaleY(1.05f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
            } else {
                v.animate().scaleX(1f).scaleY(1f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
            }
        });
    }
}
