/*
 * Message carrying a selected GoodsBean in a public field, null until assigned.
 */
package com.health.aisportcoach.event;

import com.health.aisportcoach.ui.bean.GoodsBean;

/**
 * @描述: 选中的商品
 */
public class MallGoodsEvent {

    public GoodsBean goodsBean;

}
