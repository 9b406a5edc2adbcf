/*
 * Shows one mall item passed in the intent as a serialized GoodsBean: its image, name, sale price,
 * struck-through original price and a QR code image. findViews binds the views and sets up the
 * focus effects for the two panels before onCreated fills them through setGoodInfo. Focus on the
 * left panel scrolls a long name as a marquee, and focus on the right panel recolors the QR frame
 * and label. Both panels grow by 2% over 100 ms when they gain focus and shrink back when they
 * lose it.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.ui.bean.GoodsBean;
import com.health.aisportcoach.widgets.FocusRelativeLayout;
import com.health.aisportcoach.widgets.MarqueeTextView;

public class MallGoodsDetailActivity extends BaseActivity {

    private MarqueeTextView mtvGoodsName;
    private ImageView ivGoodsImg;
    private TextView tvPrice;
    private TextView tvOldPrice;
    private ImageView ivScan;

    /**
     * The bean travels as a Serializable extra under the key "GoodsBean" and is read back in
     * onCreated.
     */
    public static void startSelf(Context context, GoodsBean goodsBean) {
        Intent intent = new Intent(context, MallGoodsDetailActivity.class);
        intent.putExtra("GoodsBean", goodsBean);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mall_goods_detail;
    }

    @Override
    protected void findViews() {
        Log.d("aitis","is___>?"+59390);
        ivGoodsImg = findViewById(R.id.iv_goods_img);
        mtvGoodsName = findViewById(R.id.mtv_goods_name);
        tvPrice = findViewById(R.id.tv_sell_price);
        tvOldPrice = findViewById(R.id.tv_old_price);
        ivScan = findViewById(R.id.iv_scan);

        View v_square1 = findViewById(R.id.v_square1);
        View v_square2 = findViewById(R.id.v_square2);
        View v_right_bg = findViewById(R.id.v_right_bg);
        TextView tv_qr_name = findViewById(R.id.tv_qr_name);

        FocusRelativeLayout frl_left = findViewById(R.id.frl_left);
        FocusRelativeLayout frl_right = findViewById(R.id.frl_right);
        frl_left.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The name scrolls as a marquee only while the left panel has focus, and ends in
                // an ellipsis otherwise.
                if (hasFocus) {
                    if (mtvGoodsName != null) {
                        mtvGoodsName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    }
                    v.animate().scaleX(1.02f)
                            .scaleY(1.02f)
                            .setInterpolator(new LinearInterpolator())
                            .setDuration(100)
                            .start();
                } else {
                    if (mtvGoodsName != null) {
                        mtvGoodsName.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    v.animate().scaleX(1f)
                            .scaleY(1f)
                            .setInterpolator(new LinearInterpolator())
                            .setDuration(100)
                            .start();
                }
            }
        });

        frl_right.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.animate().scaleX(1.02f)
                            .scaleY(1.02f)
                            .setInterpolator(new LinearInterpolator())
                            .setDuration(100)
                            .start();
                    // When focused, the QR frame gets the focus background and both squares and
                    // the label turn color_FF271E34. When focus is lost, they return to the
                    // unfocused background and color_FFDE31.
                    v_right_bg.setBackground(getResources().getDrawable(R.drawable.shape_qrcode_focus_bg));
                    v_square1.setBackground(getResources().getDrawable(R.color.color_FF271E34));
                    v_square2.setBackground(getResources().getDrawable(R.color.color_FF271E34));
                    tv_qr_name.setTextColor(getResources().getColor(R.color.color_FF271E34));
                } else {
                    v.animate().scaleX(1f)
                            .scaleY(1f)
                            .setInterpolator(new LinearInterpolator())
                            .setDuration(100)
                            .start();
                    v_right_bg.setBackground(getResources().getDrawable(R.drawable.shape_qrcode_unfocus_bg));
                    v_square1.setBackground(getResources().getDrawable(R.color.color_FFDE31));
                    v_square2.setBackground(getResources().getDrawable(R.color.color_FFDE31));
                    tv_qr_name.setTextColor(getResources().getColor(R.color.color_FFDE31));

                }
            }
        });
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        GoodsBean goodsBean = (GoodsBean) getIntent().getSerializableExtra("GoodsBean");
        // Without a bean, the views keep their layout defaults.
        if (goodsBean != null) {
            setGoodInfo(goodsBean);
        }
    }

    private void setGoodInfo(GoodsBean goodsBean) {
        // The image corners are rounded by 16 dp, which dpx converts to pixels.
        ImageLoadHelper.loadRoundImage(ivGoodsImg,goodsBean.imageUrl,dpx(16));
        mtvGoodsName.setText(goodsBean.goodsName);
        tvPrice.setText(goodsBean.sellPrice);
        tvOldPrice.setText(goodsBean.price);
        // Setting the strike-through flag draws a line through the original price.
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        ImageLoadHelper.loadImage(ivScan,goodsBean.qrCodeImage);
    }

}
