/*
 * Holds one group module's id, image, name, calorie range, video length and video URL.
 */
package com.health.aisportcoach.ui.bean;

public class GroupModuleBean {

    public String materialId;
    public String imageUrl;
    public String moduleName;
    public String kilocalorie;//热量 30~100
    public String videoTimeLen;//视频时长 20
    public String videoUrl;
}
