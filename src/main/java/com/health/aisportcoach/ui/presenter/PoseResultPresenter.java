/*
 * Binds IncrrectActionListModel entries into pose-result cards through BasePresenter's convert.
 * Each card shows an action time, a suggestion and two rounded images loaded from crrectActionUrl
 * and incrrectActionUrl. Focus drives the card: gaining it reveals the description panel, raises
 * the card in Z and scales it via ExtensionUtils, and losing it reverses all three. A click only
 * requests focus.
 */
package com.health.aisportcoach.ui.presenter;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BasePresenter;
import com.health.aisportcoach.base.BaseViewHolder;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.util.DisplayUtils;
import com.health.aisportcoach.util.ExtensionUtils;
import com.health.videoplay.ui.bean.IncrrectActionListModel;

public class PoseResultPresenter extends BasePresenter<IncrrectActionListModel> {
    public PoseResultPresenter() {
        super(R.layout.item_pose_result_adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, IncrrectActionListModel element, int position) {
        RelativeLayout layout = holder.getView(R.id.fitness_adapter_layout);
        RelativeLayout imageLayout = holder.getView(R.id.image_layout);
        ImageView right_image = holder.getView(R.id.right_image);
        ImageView left_image = holder.getView(R.id.left_image);
        TextView action_time = holder.getView(R.id.action_time);
        TextView action_tip = holder.getView(R.id.action_tip);
        View desc_layout = holder.getView(R.id.ctl_desc_layout);
        // A click moves focus onto the card, so clicking triggers the same reveal-and-scale path
        // as moving focus with the keys.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.requestFocus();
            }
        });

        // Elevation only exists from API 21. The card starts at Z 10, rises to 100 while focused
        // so the enlarged card draws above its neighbours, and rests at 11 after losing focus.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) layout.setZ(10);
        layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The width is set to match the parent before the panel is made visible, so it
                    // lays out at full width when it appears.
                    desc_layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    desc_layout.setVisibility(View.VISIBLE);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) layout.setZ(100);
                    ExtensionUtils.smoothScaleViewFocused(layout);
                } else {
                    desc_layout.setVisibility(View.GONE);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) layout.setZ(11);
                    ExtensionUtils.smoothScaleViewNormal(layout);
                }
            }
        });

        Log.i("lyy", "info--"+ element);
        // A null element leaves the texts and images from the holder's previous bind in place.
        if (element != null) {
            action_time.setText(element.actionTime);
            // A suggestion equal to the no-body-detected message is shown alone. Any other
            // suggestion gets a suffix pointing to the standard action, and a null suggestion
            // becomes the text "null" plus that suffix.
            if("没有检测到人体".equals(element.actionSuggestion)){
                action_tip.setText(element.actionSuggestion);
            }else{
                action_tip.setText(element.actionSuggestion+",请参考标准动作规范");
            }
            // Both images use a 16 px radius through DisplayUtils, and the two calls pass opposite
            // sets of the four corner flags.
            ImageLoadHelper.loadRoundImage(left_image, element.crrectActionUrl, DisplayUtils.getDimensionPxFromPxValue(16), false, true, false, true);
            ImageLoadHelper.loadRoundImage(right_image, element.incrrectActionUrl, DisplayUtils.getDimensionPxFromPxValue(16), true, false, true, false);
        }
    }
}
