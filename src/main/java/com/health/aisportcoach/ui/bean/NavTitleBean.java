/*
 * Holds a navigation entry's text, drawable resource and optional id.
 */
package com.health.aisportcoach.ui.bean;

public class NavTitleBean {

    public String navText;
    public int drawableRes;
    public String id;

    public NavTitleBean(String navText, int drawableRes) {
        this.navText = navText;
        this.drawableRes = drawableRes;
    }

    /**
     * Only this constructor sets id; the two-argument one leaves it null.
     */
    public NavTitleBean(String navText, int drawableRes, String id) {
        this.navText = navText;
        this.drawableRes = drawableRes;
        this.id = id;
    }
}
