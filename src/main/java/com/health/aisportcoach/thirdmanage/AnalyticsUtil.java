/*
 * Builds analytics events and passes them to HealthAnalyticsSdk.addEvent. Each event carries the
 * current user id from GlobalUtils.getUserInfo(), a numeric-string type code from EventType, and
 * an attribute map whose keys come from AttrKey. Separately, a static string map lets callers
 * store a value with putParams and read it back elsewhere with getParams until it is overwritten.
 */
package com.health.aisportcoach.thirdmanage;

import com.health.aisportcoach.util.GlobalUtils;
import com.health.analytics.HealthAnalyticsSdk;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtil {

    /**
     * Keys used in the attribute maps sent with events. The string value is what gets sent, not
     * the constant name: PAGE_ENTER_TIME sends "pageStartTime" and SUB_SUBJECT_ID sends
     * "subsubjectId".
     */
    public static class AttrKey {
        public static final String USER_ID = "userId";
        public static final String VIP_TYPE = "vipType";
        public static final String BUTTON_ID = "buttonId";
        public static final String PAGE_ID = "pageId";
        public static final String PAGE_ENTER_TIME = "pageStartTime";
        public static final String PAGE_EXIT_TIME = "pageExitTime";
        public static final String USER_TYPE = "userType";
        public static final String USER_VIP_STATUS = "userVipStatus";
        public static final String PAY_TYPE = "payType";
        public static final String SUBJECT_ID = "subjectId";
        public static final String SUB_SUBJECT_ID = "subsubjectId";
        public static final String COURSE_ID = "courseId";


        public static final String CATEGORY_GROUP_ID = "categoryGroupId";
        public static final String CATEGORY_ID = "categoryId";
        public static final String PAY_AMOUNT = "payAmount";

        public static final String VIDEO_START_TIME = "videoStartTime";
        public static final String VIDEO_END_TIME = "videoEndTime";
        public static final String VIDEO_ACTION_COUNT = "actionCount";
        public static final String VIDEO_CORRECT_COUNT = "correctCount";
        public static final String VIDEO_INCORRECT_COUNT = "incorrectCount";
        public static final String VIDEO_NO_MOVE_COUNT = "noMoveCount";
        public static final String VIDEO_NOBODY_COUNT = "nobodyCount";
        public static final String VIDEO_AVERAGE_ACCURACY = "averageAccuracy";
        public static final String VIDEO_HEAT = "videoHeat";
        public static final String DOWNLOAD_START_TIME = "downloadStartTime";
        public static final String BUSINESS_TYPE = "businessType";

        public static final String H5_URL = "h5Url";
        public static final String GOODS_ID = "goodsId";
    }

    /**
     * 事件类型定义
     */
    public static class EventType {
        // 用户访问事件
        public static final String USER_VISITE = "1";
        // 点击事件
        public static final String BUTTON_CLICK = "2";
        // 页面访问事件
        public static final String PAGE_VISITE = "3";
        // 动作视频播放事件
        public static final String VIDEO_PLAY = "4";
        /**
         * 购买事件
         */
        public static final String VIP_BUY = "5";
    }


    /**
     * Stores the value for key in the shared static map. A second put with the same key replaces
     * the first value.
     */
    public static void putParams(String key, String value) {
        paramsContainer.put(key, value);
    }

    /**
     * Returns "" instead of null when the key was never put, so callers can compare or concatenate
     * without a null check. A key that was put with a null value still returns null, because
     * containsKey is true.
     */
    public static String getParams(String key) {
        if (paramsContainer.containsKey(key)) {
            return paramsContainer.get(key);
        }
        return "";
    }

    /**
     * Process-wide map shared by putParams and getParams. This class only adds or replaces
     * entries, so values stay until overwritten.
     */
    private static Map<String, String> paramsContainer = new HashMap<>();

    /**
     * Sends the caller's map unchanged as a type "1" event. No attributes are added here.
     */
    public static void addUserVisitEvent(Map<String, String> keyValueMap) {
        HealthAnalyticsSdk.addEvent(GlobalUtils.getUserInfo().userId, EventType.USER_VISITE, keyValueMap);
    }

    /**
     * Writes buttonId into the caller's map before sending, so the map must be non-null and
     * mutable. Any buttonId the caller already put is replaced.
     */
    public static void addButtonClickEvent(String buttonId, Map<String, String> keyValueMap) {
        keyValueMap.put(AttrKey.BUTTON_ID, buttonId);
        HealthAnalyticsSdk.addEvent(GlobalUtils.getUserInfo().userId, EventType.BUTTON_CLICK, keyValueMap);
    }

    /**
     * Builds a fresh map that holds only the buttonId attribute, so the caller needs no map of its
     * own.
     */
    public static void addButtonClickEvent(String buttonId) {
        Map<String, String> keyValueMap = new HashMap<>();
        keyValueMap.put(AttrKey.BUTTON_ID, buttonId);
        HealthAnalyticsSdk.addEvent(GlobalUtils.getUserInfo().userId, EventType.BUTTON_CLICK, keyValueMap);
    }

    /**
     * Puts pageId into the caller's map, changing that map, then sends it as a type "3" event.
     */
    public static void addPageVisitEvent(String pageId, Map<String, String> keyValueMap) {
        keyValueMap.put(AttrKey.PAGE_ID, pageId);
        HealthAnalyticsSdk.addEvent(GlobalUtils.getUserInfo().userId, EventType.PAGE_VISITE, keyValueMap);
    }

    /**
     * Sends a type "4" event with whatever attributes the caller put in the map. Nothing is added
     * here.
     */
    public static void addVideoPlayEvent(Map<String, String> keyValueMap) {
        HealthAnalyticsSdk.addEvent(GlobalUtils.getUserInfo().userId, EventType.VIDEO_PLAY, keyValueMap);
    }

}
