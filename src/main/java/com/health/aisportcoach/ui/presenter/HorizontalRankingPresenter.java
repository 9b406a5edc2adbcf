/*
 * Renders CrunchyInfoBean entries as ranking cards in a leanback row. It uses PositionPresenter's
 * bind variant so the item's position can decide the look. A bean marked isSeeMore becomes a
 * see-more tile. Any other bean shows a rank, a name, an avatar, VIP and gender marks, and a
 * background chosen from its position and rank. Each bind installs a per-holder focus listener
 * that scales the card and toggles marquee scrolling on the name. Every click posts a RankingEvent
 * on the default EventBus, and unbinding clears only the background image.
 */
package com.health.aisportcoach.ui.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.PositionPresenter;
import com.health.aisportcoach.event.RankingEvent;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.CrunchyInfoBean;
import com.health.aisportcoach.widgets.MarqueeTextView;

import org.greenrobot.eventbus.EventBus;

public class HorizontalRankingPresenter extends PositionPresenter {

    private Context context;

    public HorizontalRankingPresenter() {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The context is kept for bind, which resolves the colour drawables for the backgrounds
        // through it.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_ranking_name, parent, false);
        return new HorRankingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o, int position) {
        if (o instanceof CrunchyInfoBean) {
            final CrunchyInfoBean bean = (CrunchyInfoBean) o;
            final HorRankingViewHolder rankingHolder = (HorRankingViewHolder) viewHolder;
            // A new listener is created on each bind because it closes over this holder to reach
            // tvUserName; the view it receives is the root view.
            rankingHolder.itemRootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        // The name scrolls only while the card is focused. On blur it goes back to
                        // end ellipsis, so a long name shows truncated and not moving.
                        rankingHolder.tvUserName.setEllipsize(TextUtils.TruncateAt.MARQUEE);//设置滚动
                        view.animate()
                                .scaleX(1.02f)
                                .scaleY(1.02f)
                                .setInterpolator(new LinearInterpolator())
                                .setDuration(100)
                                .start();
                    } else {
                        rankingHolder.tvUserName.setEllipsize(TextUtils.TruncateAt.END);//去掉滚动
                        view.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setInterpolator(new LinearInterpolator())
                                .setDuration(100)
                                .start();
                    }
                }
            });

            // The see-more tile hides the content block and the rank, shows the label, and sets
            // the light background to 10% opacity.
            if (bean.isSeeMore) {
                rankingHolder.llContentView.setVisibility(View.GONE);
                rankingHolder.tvSeeMore.setVisibility(View.VISIBLE);
                rankingHolder.ivBgImg.setImageDrawable(context.getResources().getDrawable(R.color.F8F8F8));
                rankingHolder.ivBgImg.setAlpha(0.1f);
                rankingHolder.tvRanking.setVisibility(View.GONE);

                rankingHolder.itemRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // true marks the see-more click. Content cards post false, so no click
                        // carries which user was chosen.
                        EventBus.getDefault().post(new RankingEvent(true));
                    }
                });

            } else {
                // Visibility and opacity are reset here because a recycled holder may come from a
                // see-more tile, with its content hidden and its alpha at 0.1.
                rankingHolder.llContentView.setVisibility(View.VISIBLE);
                rankingHolder.tvSeeMore.setVisibility(View.GONE);
                rankingHolder.tvRanking.setVisibility(View.VISIBLE);
                rankingHolder.ivBgImg.setAlpha(1f);
                //排名前3的用排名前3的图片
                if (position == 0) {
                    // The first position always uses item_ranking_bg at 20% opacity, whatever its
                    // rank. It is also the only position whose rank text is capped: 12000 shows
                    // "9999+", while 9999 shows "9999".
                    rankingHolder.ivBgImg.setImageDrawable(context.getResources().getDrawable(R.color.item_ranking_bg));
                    rankingHolder.ivBgImg.setAlpha(0.2f);
                    if (bean.ranking > 9999) {
                        rankingHolder.tvRanking.setText("9999+");
                    } else {
                        rankingHolder.tvRanking.setText(String.valueOf(bean.ranking));
                    }
                } else {
                    // Other positions print the rank as it is. Ranks 1, 2 and 3 load their own
                    // background images at full opacity, and any other rank gets the light colour
                    // at 10%. For example, ranking 2 at position 3 loads img_home_list_bg2.
                    rankingHolder.tvRanking.setText(String.valueOf(bean.ranking));
                    if (bean.ranking == 1) {
                        rankingHolder.ivBgImg.setAlpha(1f);
                        ImageLoadHelper.loadImage(rankingHolder.ivBgImg, R.drawable.img_home_list_bg1);
                    } else if (bean.ranking == 2) {
                        rankingHolder.ivBgImg.setAlpha(1f);
                        ImageLoadHelper.loadImage(rankingHolder.ivBgImg, R.drawable.img_home_list_bg2);
                    } else if (bean.ranking == 3) {
                        rankingHolder.ivBgImg.setAlpha(1f);
                        ImageLoadHelper.loadImage(rankingHolder.ivBgImg, R.drawable.img_home_list_bg3);
                    } else {
                        rankingHolder.ivBgImg.setImageDrawable(context.getResources().getDrawable(R.color.F8F8F8));
                        rankingHolder.ivBgImg.setAlpha(0.1f);
                    }
                }
                // When username is empty, the view keeps the value from its previous item.
                if (!TextUtils.isEmpty(bean.username)) {
                    rankingHolder.tvUserName.setText(bean.username);
                }
                // The "me" label is set in both branches, so a recycled holder does not keep it
                // from another user's card.
                if (bean.isSelf) {
                    rankingHolder.tvMe.setVisibility(View.VISIBLE);
                } else {
                    rankingHolder.tvMe.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(bean.avatar)) {
                    // The avatar goes through loadRoundImage with a radius argument of 500.
                    ImageLoadHelper.loadRoundImage(rankingHolder.ivHead, bean.avatar, 500);
                } else {
                    // Without an avatar, any pending load is cleared and the drawable is removed,
                    // so a recycled holder does not show an earlier user's face.
                    ImageLoadHelper.clear(rankingHolder.ivHead);
                    rankingHolder.ivHead.setImageDrawable(null);
                }
                // Only vipStatus "2" gets the VIP icon; null or any other value gets the non-VIP
                // icon.
                if ("2".equals(bean.vipStatus)) {
                    rankingHolder.ivVipState.setImageResource(R.drawable.ic_vip_true);
                } else {
                    rankingHolder.ivVipState.setImageResource(R.drawable.ic_vip_false);
                }
                //1男2女
                if (!TextUtils.isEmpty(bean.gender)) {
                    // A value other than "1" or "2", or an empty or null gender, hides the icon,
                    // so there is no default image.
                    rankingHolder.ivSex.setVisibility(View.VISIBLE);
                    if ("1".equals(bean.gender)) {
                        rankingHolder.ivSex.setImageResource(R.drawable.ic_boy);
                    } else if ("2".equals(bean.gender)) {
                        rankingHolder.ivSex.setImageResource(R.drawable.ic_giry);
                    } else {
                        rankingHolder.ivSex.setVisibility(View.GONE);
                    }
                } else {
                    rankingHolder.ivSex.setVisibility(View.GONE);
                }
                // The content-card click posts RankingEvent(false) and attaches no rank or user
                // data.
                rankingHolder.itemRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new RankingEvent(false));
                    }
                });
            }
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        HorRankingViewHolder rankingHolder = (HorRankingViewHolder) viewHolder;
        // Only the background image is cleared; the avatar keeps its last request until the next
        // bind replaces or clears it.
        ImageLoadHelper.clear(rankingHolder.ivBgImg);
    }

    /**
     * Holds the ten views of one ranking card, each looked up once per inflation.
     */
    static class HorRankingViewHolder extends ViewHolder {

        RelativeLayout itemRootView;
        TextView tvMe;
        LinearLayout llContentView;
        TextView tvSeeMore;
        ImageView ivBgImg;
        TextView tvRanking;
        ImageView ivHead;
        ImageView ivVipState;
        MarqueeTextView tvUserName;
        ImageView ivSex;

        public HorRankingViewHolder(View view) {
            super(view);
            itemRootView = view.findViewById(R.id.item_root_view);
            tvMe = view.findViewById(R.id.tv_user_me);
            llContentView = view.findViewById(R.id.ll_content_view);
            tvSeeMore = view.findViewById(R.id.tv_see_more);
            ivBgImg = view.findViewById(R.id.iv_bg_img);
            tvRanking = view.findViewById(R.id.tv_ranking);
            ivHead = view.findViewById(R.id.iv_head_user);
            ivVipState = view.findViewById(R.id.iv_vip_status);
            tvUserName = view.findViewById(R.id.tv_user_name);
            ivSex = view.findViewById(R.id.iv_sex);

            // This background is set once at creation, and every bind path overwrites it with its
            // own colour or image.
            ivBgImg.setImageDrawable(view.getContext().getResources().getDrawable(R.color.F8F8F8_10_percent));//默认是透明图
        }
    }

}
