/*
 * Holds one mall category name with its list of goods.
 */
package com.health.aisportcoach.ui.bean;

import java.util.List;

public class MallBean {

    public String classifyName;
    public List<GoodsBean> goodsInfoList;
}
