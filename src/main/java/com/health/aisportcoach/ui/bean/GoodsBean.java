/*
 * Holds one mall product's name, image, prices, QR image and introduction. It is Serializable so
 * it can be passed between components.
 */
package com.health.aisportcoach.ui.bean;

import java.io.Serializable;

public class GoodsBean implements Serializable {
    public String goodsName;//商品名称
    public String imageUrl;//商品图片
    public String sellPrice;//售卖价格
    public String qrCodeImage;//二维码图片
    public String introduction;//商品介绍
    public String price;
    public int position;
}
