/*
 * Supplies ViewPager pages for a banner carousel, each a rounded image loaded from the bean's
 * bannerUrl or a default drawable. Holders are cached per position and reused each time a page is
 * instantiated. A click dispatches on the bean's linkType to an event or an activity and logs an
 * analytics event. Returning POSITION_NONE lets setNewData rebuild every page.
 */
package com.health.aisportcoach.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.event.GoCustomPlanEvent;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.activity.BrowserActivity;
import com.health.aisportcoach.ui.activity.NormalPlanDetailActivity;
import com.health.aisportcoach.ui.activity.SubjectDetailActivity;
import com.health.aisportcoach.ui.bean.BannerInfoBean;
import com.health.aisportcoach.util.DisplayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BanerPageAdapter extends PagerAdapter {

    private Context mContext;
    private List<BannerInfoBean> beans;
    /**
     * Holders keyed by page position; entries are never removed, so destroyed pages reuse their
     * old holder and views.
     */
    private SparseArray<ViewHolder> holders = new SparseArray<>();

    public BanerPageAdapter(Context mContext, List<BannerInfoBean> beans) {
        this.beans = beans;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Reuses the cached holder for this position or creates and caches one.
        ViewHolder holder = holders.get(position);
        if (holder == null) {
            holder = new ViewHolder(mContext);
            holders.put(position, holder);
        }

        // An empty bannerUrl falls back to the bundled banner drawable; both use a 16 passed
        // through dpx as the corner value.
        if (!TextUtils.isEmpty(beans.get(position).bannerUrl)) {
            ImageLoadHelper.loadRoundImage(holder.mImageView, beans.get(position).bannerUrl, dpx(16));
        } else {
            ImageLoadHelper.loadRoundImage(holder.mImageView, R.drawable.standard_img_home_banner, dpx(16));
        }

        // The listener is replaced on every instantiate and reads beans at click time, so it uses
        // the list current at that moment.
        holder.scaleView.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View view) {
                String linkValue = beans.get(position).linkValue;

                // An empty linkType only logs a plain click, with no map and no navigation.
                if (TextUtils.isEmpty(beans.get(position).linkType)) {
                    AnalyticsUtil.addButtonClickEvent("btn_sy_banner_" + position);
                    return;
                }

                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("businessType", beans.get(position).linkType);
                switch (beans.get(position).linkType) {
                    case "1":
                        // Type "1" posts the raw linkValue in a GoCustomPlanEvent.
                        EventBus.getDefault().post(new GoCustomPlanEvent(linkValue));
                        break;
                    case "2":
                        // Type "2" expects "A/B": B is logged as courseId and passed first to
                        // NormalPlanDetailActivity, A second; with fewer than two segments nothing
                        // opens.
                        if (!TextUtils.isEmpty(linkValue) && linkValue.split("/").length > 1) {
                            eventMap.put("courseId", linkValue.split("/")[1]);
                            NormalPlanDetailActivity.startSelf(mContext, linkValue.split("/")[1], linkValue.split("/")[0]);
                        }
                        break;
                    case "3":
                        // Type "3" treats linkValue as a URL for the browser screen.
                        eventMap.put("h5Url", linkValue);
                        BrowserActivity.startSelf(mContext, linkValue);
                        break;
                    case "4":
                        // Type "4" expects "S/T": S becomes subjectId and T subsubjectId, in that
                        // order for SubjectDetailActivity.
                        if (!TextUtils.isEmpty(linkValue) && linkValue.split("/").length > 1) {
                            eventMap.put("subjectId", linkValue.split("/")[0]);
                            eventMap.put("subsubjectId", linkValue.split("/")[1]);
                            SubjectDetailActivity.startSelf(mContext, linkValue.split("/")[0], linkValue.split("/")[1]);
                        }
                        break;
                }
                // Also reached by unknown types and by malformed "2"/"4" values, which then log
                // only businessType.
                AnalyticsUtil.addButtonClickEvent("btn_sy_banner_" + position, eventMap);
            }
        });
        container.addView(holder.rootView);
        // The root view is the page key, matched by identity in isViewFromObject.
        return holder.rootView;
    }

    public void setNewData(List<BannerInfoBean> beans) {
        // Replaces the list reference; cached holders are kept and rebound on reinstantiation.
        this.beans = beans;
        notifyDataSetChanged();
    }

    /**
     * Every page is re-instantiated after notifyDataSetChanged, so new data reaches pages already
     * shown.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View v = (View) object;
        // Clears the image load on the page before detaching it.
        ImageLoadHelper.clear(v);
        container.removeView(v);
    }

    public static class ViewHolder {
        public ImageView mImageView;
        public View scaleView;
        public View rootView;

        public ViewHolder(Context context) {
            // Inflated without a parent; instantiateItem adds it to the container.
            rootView = LayoutInflater.from(context).inflate(R.layout.item_bannar_view, null);
            mImageView = rootView.findViewById(R.id.image_view);
            scaleView = rootView.findViewById(R.id.frl_scale_view);
        }
    }

    public int dpx(int dp) {
        return DisplayUtils.getDimensionPxFromPxValue(dp);
    }
}
