/*
 * Plain holder for one sport data card; the constructor sets every field, and resId is a drawable
 * resource id.
 */
package com.health.aisportcoach.ui.bean;

/**
 * One card of the user's sport data: title, value and the card's background drawable.
 */
public class SportDataItemBean {
    public String title;
    public String content;
    public int resId;

    public SportDataItemBean(String title, String content, int resId) {
        this.title = title;
        this.content = content;
        this.resId = resId;
    }
}
