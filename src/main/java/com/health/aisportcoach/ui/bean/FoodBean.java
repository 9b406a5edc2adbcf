/*
 * Holds one food entry's id, name, calories, image, intake quantity and unit as strings.
 */
package com.health.aisportcoach.ui.bean;

public class FoodBean {

    public String foodId;
    public String foodName;
    public String foodKcal;
    public String imageUrl;
    public String quantity;//摄入量
    public String unit;//计量单位
}
