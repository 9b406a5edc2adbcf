/*
 * Holds one banner's name, image URL, link fields and sort key as public strings.
 */
package com.health.aisportcoach.ui.bean;

public class BannerInfoBean {

    public String bannerName;
    public String bannerUrl;
    public String linkType;
    public String linkName;
    public String linkValue;
    public String sort;
}
