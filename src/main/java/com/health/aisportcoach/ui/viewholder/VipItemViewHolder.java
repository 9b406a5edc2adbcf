/*
 * Binds a VipPackageBean into the package card layout; an item of any other type leaves the views
 * as they are. Plain texts go through the inherited setText. The original price and the activity
 * label get extra handling for their format and visibility.
 */
package com.health.aisportcoach.ui.viewholder;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.ui.bean.VipPackageBean;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;

/**
 * VIP package card: name, description, price with the struck-through original price, and an
 * optional activity label. The pay card (ctl_pay_layout2) is what scales on focus.
 */
public class VipItemViewHolder extends BaseViewHolder {

    public VipItemViewHolder(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.item_vip_package, null));
    }

    @Override
    public void bindData(Object object, int position) {
        if (object instanceof VipPackageBean) {
            VipPackageBean bean = (VipPackageBean) object;
            setText(R.id.tv_package_name, bean.packageName);
            setText(R.id.tv_package_desc, bean.desc);
            setText(R.id.tv_discount_price, bean.discountPrice);
            TextView tvOriginalPrice = getView(R.id.tv_original_price);
            // The ￥ sign is added only when a price exists, so an empty price shows nothing rather
            // than a lone currency sign.
            tvOriginalPrice.setText(TextUtils.isEmpty(bean.originalPrice) ? "" : "￥" + bean.originalPrice);
            // The strike flag is OR-ed into the paint's existing flags, so the other flags are
            // kept and binding again leaves the strike in place.
            tvOriginalPrice.getPaint().setFlags(tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            TextView tvLabel = getView(R.id.tv_activity_label);
            // Both visibility and text are set on every bind, so a reused card never shows the
            // label of an earlier package.
            tvLabel.setVisibility(TextUtils.isEmpty(bean.activityLabel) ? View.GONE : View.VISIBLE);
            tvLabel.setText(bean.activityLabel);
        }
    }
}
