/*
 * Presents ChallengeInfoBean items as home-screen challenge cards in a leanback row. A bean is
 * either a stay-tuned placeholder or a real challenge. Binding switches the visibility, background
 * and click payload between these two cases. Every click leaves the presenter as a ChallengeEvent
 * on the default EventBus. The presenter also serves as the focus listener for each card's root
 * view, and unbinding clears the background image request.
 */
package com.health.aisportcoach.ui.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.health.aisportcoach.R;
import com.health.aisportcoach.event.ChallengeEvent;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.ChallengeInfoBean;

import org.greenrobot.eventbus.EventBus;

public class HorizontalChallengePresenter extends Presenter implements View.OnFocusChangeListener {

    private Context context;

    public HorizontalChallengePresenter() {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The stored context is used later in bind to resolve the black placeholder colour, so the
        // most recent parent's context is the one used.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_challenge, parent, false);
        return new HorChallengeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        if (o instanceof ChallengeInfoBean) {
            final ChallengeInfoBean cib = (ChallengeInfoBean) o;
            final HorChallengeViewHolder mBridge = (HorChallengeViewHolder) viewHolder;

            //夺光框
            mBridge.itemRootView.setOnFocusChangeListener(this);

            // The placeholder hides the member count, paints the background black at 30% opacity
            // and overlays the stay-tuned image.
            if (cib.isStayTuned) {
                mBridge.tvCount.setVisibility(View.GONE);
                mBridge.ivBgImg.setImageDrawable(context.getResources().getDrawable(R.color.black));
                mBridge.ivBgImg.setAlpha(0.3f);
                mBridge.stayTuned.setVisibility(View.VISIBLE);
                ImageLoadHelper.loadImage(mBridge.stayTuned, R.drawable.img_home_ai_jqqd);

                // The placeholder click posts ChallengeEvent(true) with no challenge id attached.
                mBridge.itemRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new ChallengeEvent(true));
                    }
                });

            } else {
                // Each branch sets the visibility of both stayTuned and tvCount, so a recycled
                // holder does not keep the overlay or the count from the other case.
                mBridge.stayTuned.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(cib.imageUrl)) {
                    // Full opacity is restored together with the image load, undoing the 0.3 that
                    // a placeholder bind may have left on this holder.
                    mBridge.ivBgImg.setAlpha(1f);
                    ImageLoadHelper.loadImage(mBridge.ivBgImg, cib.imageUrl);
                }
                mBridge.tvCount.setVisibility(View.VISIBLE);
                // The count is appended before a fixed suffix; for example, memberCount 35 gives
                // "35 人已练过".
                mBridge.tvCount.setText(cib.memberCount + " 人已练过");

                // The click captures this bind's bean, so the event carries false plus the
                // challengeId of the card that is currently bound.
                mBridge.itemRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new ChallengeEvent(false, cib.challengeId));
                    }
                });
            }
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Only the background image view is cleared through ImageLoadHelper when leanback releases
        // the holder.
        HorChallengeViewHolder mBridge = (HorChallengeViewHolder) viewHolder;
        ImageLoadHelper.clear(mBridge.ivBgImg);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // A focused card scales to 102% over 100 ms with a linear curve, and it animates back to
        // 100% on focus loss.
        if (b) {
            view.animate()
                    .scaleX(1.02f)
                    .scaleY(1.02f)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(100)
                    .start();
        } else {
            view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(100)
                    .start();
        }
    }

    /**
     * Caches the four views once per inflation, so binding does no view lookups.
     */
    static class HorChallengeViewHolder extends ViewHolder {

        ImageView ivBgImg;
        TextView tvCount;
        ImageView stayTuned;
        RelativeLayout itemRootView;

        HorChallengeViewHolder(View view) {
            super(view);
            ivBgImg = view.findViewById(R.id.iv_bg_img);
            tvCount = view.findViewById(R.id.tv_count);
            stayTuned = view.findViewById(R.id.stay_tuned);
            itemRootView = view.findViewById(R.id.item_root_view);
        }
    }

}
