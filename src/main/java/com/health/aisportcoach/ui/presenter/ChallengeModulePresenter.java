/*
 * Turns ChallengeModuleInfo items into leanback cards that show an image and a challenge-count
 * line, and reports clicks through EventBus. onCreateViewHolder inflates the card and caches its
 * views in a holder. onBindViewHolder fills those views and wires the click and focus listeners,
 * and onUnbindViewHolder releases the image. The presenter itself is the shared focus listener, so
 * every card grows by the same amount when focused.
 */
package com.health.aisportcoach.ui.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.health.aisportcoach.R;
import com.health.aisportcoach.event.ChallengeModuleEvent;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.ChallengeModuleInfo;

import org.greenrobot.eventbus.EventBus;

public class ChallengeModulePresenter extends Presenter implements View.OnFocusChangeListener  {


    private Context context;

    public ChallengeModulePresenter() {

    }


    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent) {

        // The context is replaced from the parent on every create; in this class it is used only
        // for inflation.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_challenge, parent, false);
        return new ChallengeModuleViewHolder(view);
    }

    @Override
    public void onBindViewHolder( ViewHolder viewHolder, Object item) {
        // Items of any other type are skipped, so a recycled view keeps whatever it showed before.
        if (item instanceof ChallengeModuleInfo) {
            final ChallengeModuleViewHolder holder = (ChallengeModuleViewHolder) viewHolder;
            final ChallengeModuleInfo info = (ChallengeModuleInfo) item;

            ImageLoadHelper.loadImage(holder.ivImg,info.imageUrl);

            // completeCount is shown only when startChallenges is true; otherwise the
            // never-challenged text replaces it, whatever the count holds.
            if(info.startChallenges){
                holder.tvCount.setText("已完成"+info.completeCount+"次挑战");
            }else{
                holder.tvCount.setText("未挑战过");
            }

            // The lambda captures this bind's info, and rebinding installs a new listener, so a
            // click posts the id of the item that is currently bound.
            viewHolder.view.setOnClickListener(view->{
                ChallengeModuleEvent event=new ChallengeModuleEvent();
                event.challengeModuleId=info.challengeModuleId;
                EventBus.getDefault().post(event);
            });
            viewHolder.view.setOnFocusChangeListener(this);
        }
    }

    @Override
    public void onUnbindViewHolder( ViewHolder viewHolder) {
        ChallengeModuleViewHolder holder = (ChallengeModuleViewHolder) viewHolder;
        ImageLoadHelper.clear(holder.ivImg);
    }

    /**
     * Focus gain scales the card to 102% over 100 ms with a linear curve, and focus loss animates
     * it back to 100%.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        if (b) {
            view.animate().scaleX(1.02f).scaleY(1.02f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
        } else {
            view.animate().scaleX(1f).scaleY(1f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
        }
    }

    static class ChallengeModuleViewHolder extends ViewHolder {
     TextView tvCount;
     ImageView   ivImg;
        ChallengeModuleViewHolder(View view) {
            super(view);
            tvCount =  view.findViewById(R.id.tv_count);
            ivImg =  view.findViewById(R.id.iv_img);
        }
    }


}
