/*
 * Renders one mall goods card with its image, name, sale price and struck-through original price.
 * Each bind installs two listeners on the card. The focus listener slightly enlarges the card. The
 * click listener logs an analytics event and then posts a MallGoodsEvent carrying the bound
 * GoodsBean on the default EventBus, so whatever subscribes to that event decides what a click
 * does.
 */
package com.health.aisportcoach.ui.viewholder;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.event.MallGoodsEvent;
import com.health.aisportcoach.thirdmanage.AnalyticsUtil;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.GoodsBean;
import com.health.aisportcoach.util.DisplayUtils;
import com.health.aisportcoach.widgets.baseadapter.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MallItemViewHolder extends BaseViewHolder {

    ImageView ivGoodsImg;
    TextView tvGoodsName;
    TextView tvSalesPrice;
    TextView tvOldPrice;


    public MallItemViewHolder(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.item_mall_goods_info_new, null));
        ivGoodsImg = (ImageView) getView(R.id.iv_goods_img);
        tvGoodsName = (TextView) getView(R.id.tv_goods_name);
        tvSalesPrice = (TextView) getView(R.id.sales_price);
        tvOldPrice = (TextView) getView(R.id.old_price);
        // Inflating with a null parent leaves the root without layout params, so the card is
        // normally given a fixed dpx(796) by dpx(358) size for the RecyclerView.
        ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(dpx(796), dpx(358));
        }
        convertView.setLayoutParams(lp);
    }

    @Override
    public void bindData(Object object, int position) {
        if (object instanceof GoodsBean) {
            GoodsBean goodsBean = (GoodsBean) object;
            // Listeners are replaced on every bind, so a recycled holder's callbacks refer to the
            // goods currently shown.
            getConvertView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Focus grows the card to 102% over 100 ms; losing focus animates it back
                        // to 100%.
                        v.animate().scaleX(1.02f).scaleY(1.02f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                    } else {
                        v.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new LinearInterpolator()).setDuration(100).start();
                    }
                }
            });
            getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> eventParamsMap = new HashMap<>();
                    eventParamsMap.put("goodsId", goodsBean.goodsName);
                    // The event name carries the bean's position; for example, position 3 gives
                    // "btn_goods_3".
                    AnalyticsUtil.addButtonClickEvent("btn_goods_" + goodsBean.position, eventParamsMap);
                    //自定义点击事件
                    MallGoodsEvent mallGoodsEvent = new MallGoodsEvent();
                    mallGoodsEvent.goodsBean = goodsBean;
                    EventBus.getDefault().post(mallGoodsEvent);
                }
            });
            ImageLoadHelper.loadRoundImage(ivGoodsImg, goodsBean.imageUrl, DisplayUtils.getDimensionPxFromPxValue(16), false, true, false, true);
            // Empty fields are set to "" instead of skipped, so a recycled card does not keep the
            // previous item's name or prices.
            if (!TextUtils.isEmpty(goodsBean.goodsName)) {
                this.tvGoodsName.setText(goodsBean.goodsName);
            } else {
                this.tvGoodsName.setText("");
            }
            if (!TextUtils.isEmpty(goodsBean.sellPrice)) {
                tvSalesPrice.setText(goodsBean.sellPrice);
            } else {
                tvSalesPrice.setText("");
            }
            if (!TextUtils.isEmpty(goodsBean.price)) {
                tvOldPrice.setText(goodsBean.price);
                // The flag stays set on the reused paint when a later item has no price; the empty
                // text then draws nothing.
                tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                tvOldPrice.setText("");
            }
        }
    }


    /**
     * Overridden with an empty body, so clearing images on this holder does nothing.
     */
    @Override
    public void clearImages() {

    }
}
