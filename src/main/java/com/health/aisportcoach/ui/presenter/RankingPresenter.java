/*
 * Leanback presenter for challenge ranking rows. onCreateViewHolder inflates the row layout and
 * caches the parent's context in a field, which onBindViewHolder uses for colors and drawables, so
 * a holder must be created before any bind. Binding fills a RankingViewHolder from a
 * ChallengeRankingInfoBean: a rank badge, avatar, VIP and gender icons, name and four stat texts.
 * It also sets a focus listener that scales the row and switches the name to a marquee. Unbinding
 * clears the avatar image.
 */
package com.health.aisportcoach.ui.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.PositionPresenter;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.ChallengeRankingInfoBean;
import com.health.aisportcoach.widgets.MarqueeTextView;

public class RankingPresenter extends PositionPresenter {
    private Context context;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // Read by every later bind; each new holder overwrites it with its own parent's context.
        context = viewGroup.getContext();
        // Create a new view.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_ranking, viewGroup, false);


        return new RankingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Object item, int position) {
        // Any other item type is skipped entirely.
        if (item instanceof ChallengeRankingInfoBean) {
            final ChallengeRankingInfoBean bean = (ChallengeRankingInfoBean) item;
            final RankingViewHolder rvh = (RankingViewHolder) viewHolder;
             // Set on each bind so the listener points at this holder's name view; a focused row
             // grows to 102% over 100 ms and returns to 100% on blur.
             rvh.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        rvh.tvUserName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        v.animate().scaleX(1.02f).scaleY(1.02f)
                                .setInterpolator(new LinearInterpolator())
                                .setDuration(100)
                                .start();
                    } else {
                        rvh.tvUserName.setEllipsize(TextUtils.TruncateAt.END);
                        v.animate().scaleX(1.0f).scaleY(1.0f)
                                .setInterpolator(new LinearInterpolator())
                                .setDuration(100)
                                .start();
                    }
                }
            });
            rvh.vBg.setBackgroundColor(context.getResources().getColor(R.color.F8F8F8));
            // A light background drawn at 10% opacity behind the row content.
            rvh.vBg.setAlpha(.1f);
              // Ranks "1" to "3" get their own badge drawable and hide the number text; any other
              // value, e.g. "7", gets the generic badge with "7" written over it. Every branch
              // sets the number view's visibility, so a reused holder does not keep the previous
              // row's state.
              if ("1".equals(bean.getRanking())) {
                rvh.tvSelfRankingNumber.setVisibility(View.GONE);
                rvh.flNumber.setBackground(context.getResources().getDrawable(R.drawable.img_ydbd_ranking1));
            } else if ("2".equals(bean.getRanking())) {
                rvh.tvSelfRankingNumber.setVisibility(View.GONE);
                rvh.flNumber.setBackground(context.getResources().getDrawable(R.drawable.img_ydbd_ranking2));
            } else if ("3".equals(bean.getRanking())) {
                rvh.tvSelfRankingNumber.setVisibility(View.GONE);
                rvh.flNumber.setBackground(context.getResources().getDrawable(R.drawable.img_ydbd_ranking3));
            } else {
                rvh.flNumber.setBackground(context.getResources().getDrawable(R.drawable.img_ydbd_rankingx));
                rvh.tvSelfRankingNumber.setVisibility(View.VISIBLE);
                rvh.tvSelfRankingNumber.setText(bean.getRanking());
            }
              ImageLoadHelper.loadRoundImage(rvh.ivHeadImg,bean.avatar,500);
              // Only vipStatus "2" shows the VIP icon; null or any other value shows the non-VIP
              // one.
              if ("2".equals(bean.vipStatus)){
                  ImageLoadHelper.loadImage(rvh.ivVipState, R.drawable.ic_vip_true);
              }else {
                  ImageLoadHelper.loadImage(rvh.ivVipState, R.drawable.ic_vip_false);
              }
              if (!TextUtils.isEmpty(bean.username)) {
                  rvh.tvUserName.setText(bean.username);
              }
              // Gender "1" and "2" pick the two icons; empty, null or any other value hides the
              // icon with INVISIBLE, which keeps its space in the layout.
              if (!TextUtils.isEmpty(bean.gender)){
                  rvh.ivSex.setVisibility(View.VISIBLE);
                  if ("1".equals(bean.gender)){
                      rvh.ivSex.setImageResource(R.drawable.ic_boy);
                  }else if ("2".equals(bean.gender)){
                      rvh.ivSex.setImageResource(R.drawable.ic_giry);
                  }else {
                      rvh.ivSex.setVisibility(View.INVISIBLE);
                  }
              }else {
                  rvh.ivSex.setVisibility(View.INVISIBLE);
              }
              // Each stat is written only when non-empty; a null or empty value skips setText and
              // leaves the text view as it was.
              if (!TextUtils.isEmpty(bean.challengeMinute)) {
                  rvh.tvSportTime.setText(bean.challengeMinute);
              }
              if (!TextUtils.isEmpty(bean.consumableKcal)) {
                  rvh.tvKcal.setText(bean.consumableKcal);
              }
              if (!TextUtils.isEmpty(bean.completionAction)) {
                  rvh.tvAciton.setText(bean.completionAction);
              }
              if (!TextUtils.isEmpty(bean.completionRate)) {
                  rvh.tvRate.setText(bean.completionRate);
              }
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
            // Hands the avatar view to ImageLoadHelper.clear when leanback releases the holder,
            // before it is bound to another item.
            ImageLoadHelper.clear(((RankingViewHolder)viewHolder).ivHeadImg);
    }

    /**
     * Looks up each child view once per inflated row, so binds avoid repeated findViewById calls.
     */
    static class RankingViewHolder extends ViewHolder {
        private View view;
        private View vBg;
        private FrameLayout flNumber;
        private TextView tvSelfRankingNumber;
        private ImageView ivHeadImg;
        private ImageView ivVipState;
        private MarqueeTextView tvUserName;
        private ImageView ivSex;
        private TextView tvSportTime;
        private TextView tvKcal;
        private TextView tvAciton;
        private TextView tvRate;
        RankingViewHolder(View view) {
            super(view);
            this.view = view;
            vBg = view.findViewById(R.id.v_bg);
            flNumber = view.findViewById(R.id.fl_number);
            tvSelfRankingNumber = view.findViewById(R.id.tv_number);
            ivHeadImg = view.findViewById(R.id.iv_head_img);
            ivVipState = view.findViewById(R.id.iv_vip_status);
            tvUserName = view.findViewById(R.id.tv_user_name);
            ivSex = view.findViewById(R.id.iv_sex);
            tvSportTime = view.findViewById(R.id.tv_sport_time);
            tvKcal = view.findViewById(R.id.tv_kcal);
            tvAciton = view.findViewById(R.id.tv_action);
            tvRate = view.findViewById(R.id.tv_rate);
        }
    }
}
