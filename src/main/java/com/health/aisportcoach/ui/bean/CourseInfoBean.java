/*
 * Holds one course card's display and purchase fields and exposes tag and span size through
 * IGridItem. The attitude label is returned only while content-only mode is off.
 */
package com.health.aisportcoach.ui.bean;

import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.widgets.itemdocration.IGridItem;

public class CourseInfoBean implements IGridItem {
    public String courseId;//课程Id
    public String imageUrl;
    public String courseName;//课程名称
    public String courseIntensity;//运动强度，如“中等强度”
    public String videoMinute;//视频时长（视频秒数折算成分钟）
    public String consumeKcal;//消耗千卡
    public String courseLevel;//课程难度等级，难度会以星级的形式展现，现有课程难度等级（初阶、中阶、进阶）
    public String tag;//模块名称，如“美胸减脂瘦身”
    /**
     * Defaults to one grid column; callers may assign a wider span.
     */
    public int spanSize = 1;
    public String chargeStatus; //0:未购买（是vip显示已购，非vip显示未购），1：已购 2：可购
    public String cornerMark;//角标 1 VIP会
    public int courseType;//0：普通课程，1：每日运动
    public int position;
    public String exerciseDate;//运动日期
    public String purchaseStatus;//是否购买，0：未购 1：已购
    public String attitudeLabel; //态度值 0：无 1：推荐 2：爱心 3：赞 4：鲜花 5：捐赠 6：落后
    public int type;//自定义课程例用来区分热门课程还是自定义课程

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public int getSpanSize() {
        return spanSize;
    }

    public void setAttitudeLabel(String attitudeLabel){
        this.attitudeLabel = attitudeLabel;
    }

    /**
     * When GlobalUtils.isIsContentOnly() is true, this returns "0", the "none" value, whatever was
     * stored. The setter does not check the mode, so the stored label comes back once the mode is
     * off.
     */
    public String getAttitudeLabel() {
        if (GlobalUtils.isIsContentOnly()){
            return "0";
        }
        return attitudeLabel;
    }

    @Override
    public boolean isShow() {
        return true;
    }
}
