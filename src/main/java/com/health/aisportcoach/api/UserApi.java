/*
 * Builds the request bodies for the coach backend's user, login, course-order, membership and
 * sports-record calls, and hands each one to the shared Retrofit service. Every method makes a
 * fresh map and fills in only the fields that endpoint takes. It then passes the context, a
 * relative path and the map to basePostRequest and returns that Observable of JSONObject to the
 * caller. No state is kept between calls, so nothing here forces any order among them. getToken
 * alone uses normalPostRequest, picking its own base URL and sending the app credentials.
 */
package com.health.aisportcoach.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.retrofit.utils.RetrofitUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class UserApi {
    //app启动：1启动|2切换后台启动|
    private static final String URL_APP_START = "v3/ai/sports/coach/user/entry/action.do";
    //正在运动的用户数量
    private static final String URL_EXERCISING_USER_COUNT = "v3/ai/sports/coach/user/just/exercise.do";
    //uuid 绑定用户id
    private static final String URL_INIT_USER_ID = "v3/ai/sports/coach/user/init.do";
    //获取用户信息
    private static final String URL_GET_USER_INFO = "v3/ai/sports/coach/user/info/find.do";
    //手机号验证登录
    private static final String URL_USER_PHONE_LOGIN = "v3/ai/sports/coach/user/mobile/login.do";
    //绑定手机号
    private static final String URL_BIND_PHONE = "v3/ai/sports/coach/user/wechat/mobile/bind.do";
    //获取验证码
    private static final String URL_SEND_VERIFY_CODE = "v3/ai/sports/coach/user/sms/code/send.do";
    //微信登陆
    private static final String URL_WX_LOGIN = "v3/ai/sports/coach/user/wechat/code/login.do";
    //获取sdk token
    private static final String URL_TOKEN = "v2/auth/token";
    //个人中心数据
    private static final String URL_USER_CENTER = "v3/ai/sports/coach/user/info/load.do";
    //运动数据
    private static final String URL_SPORT_DATA= "v3/ai/sports/coach/course/exercise/record/find.do";
    //历史数据
    private static final String URL_COURSE_HISTORY_DATA= "v3/ai/sports/coach/standard/course/history/record/find.do";
    //获取订单数据
    private static final String URL_ORDER_DATA="v3/ai/sports/coach/course/order/list.do";
    //创建订单
    private static final String URL_CREATE_ORDER = "v3/ai/sports/coach/course/order/create.do";
    //查询订单状态
    private static final String URL_QUERY_ORDER_STATUS = "v3/ai/sports/coach/course/order/status/find.do";
    //获取微信sdk ticket
    private static final String URL_GET_WX_TIKET= "v3/ai/sports/coach/course/wechat/sdk/ticket/find.do";
    //查看会员信息
    private static final String URL_VIP_INFO= "v3/ai/sports/coach/user/vip/order.do";
    //校验激活码
    private static final String URL_CHECK_ACTIVE_CODE= "v3/ai/sports/coach/active/code/order.do";
    //查询会员订单状态
    private static final String URL_CHECK_VIP_ORDER_STATUS= "v3/ai/sports/coach/user/vip/order/query.do";
    //解约协议
    private static final String URL_AGREEMENT_UNSIGN = "v3/ai/sports/coach/alipay/agreement/unsign.do";
    //正式服
    private static final String EGO_BASE_URL = "http://api.coach.example/";
    //测试环境
    private static final String EGO_BASE_TEST_URL = "http://api.coach-test.example/";

    //APP启动
    public static Observable<JSONObject> appStart(Context context,boolean isStartUp) {
        // entryAction is always 1 or 2: true gives 1 and false gives 2, so callers cannot send any
        // other value through this method.
        Map<String, Object> map = new HashMap<>();
        if (isStartUp) {
            map.put("entryAction",1);
        }else {
            map.put("entryAction",2);
        }
        return RetrofitUtils.getApiService().basePostRequest(context,URL_APP_START, map);
    }

    //获取正在运动的用户数量
    public static Observable<JSONObject> getExercisingUserCount(Context context) {
        // An empty map is still passed, so this request carries no fields of its own; the other
        // no-argument methods below follow the same shape.
        HashMap<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context,URL_EXERCISING_USER_COUNT, map);
    }

    //注册用户并绑定手机设备
    public static Observable<JSONObject> initUserId(Context context) {
        // Sends no fields of its own; the path alone selects the action.
        HashMap<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context,URL_INIT_USER_ID, map);
    }

    //获取用户信息
    public static Observable<JSONObject> getUserInfo(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context,URL_GET_USER_INFO, map);
    }

    //手机号验证登录
    public static Observable<JSONObject> loginByPhone(Context context,String mobile,String verifyCode) {
        // mobile and verifyCode go in as given, with no null, blank or format check here, so any
        // validation must happen in the caller or on the server.
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("verifyCode", verifyCode);
        return RetrofitUtils.getApiService().basePostRequest(context,URL_USER_PHONE_LOGIN, map);
    }

    //绑定手机号
    public static Observable<JSONObject> bindPhone(Context context,String mobile,String verifyCode) {
        // Uses the same two keys as loginByPhone and only the path differs, so swapping the two
        // methods would still send a well-formed request to the wrong action.
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("verifyCode", verifyCode);
        return RetrofitUtils.getApiService().basePostRequest(context,URL_BIND_PHONE, map);
    }

    //发送验证码
    public static Observable<JSONObject> sendCode(Context context,String mobile) {
        // Sends the mobile number alone, under the same key that loginByPhone and bindPhone use.
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        return RetrofitUtils.getApiService().basePostRequest(context,URL_SEND_VERIFY_CODE, map);
    }

    //运动数据
    public static Observable<JSONObject> getSportsData(Context context, String exerciseRecordTime) {
        Map<String, Object> map = new HashMap<>();
        // exerciseRecordTime is passed through as a string, so its format is whatever the caller
        // supplies; nothing here parses or checks it.
        map.put("exerciseRecordTime", exerciseRecordTime);
        return RetrofitUtils.getApiService().basePostRequest(context,URL_SPORT_DATA, map);
    }

    //课程订单数据
    public static Observable<JSONObject> getOrdersData(Context context, String timeSequencing) {
        Map<String, Object> map = new HashMap<>();
        // timeSequencing is sent as a raw string; its allowed values are not checked here.
        map.put("timeSequencing", timeSequencing);
        return RetrofitUtils.getApiService().basePostRequest(context,URL_ORDER_DATA, map);
    }

    //历史课程数据
    public static Observable<JSONObject> getCourstHistoryData(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context,URL_COURSE_HISTORY_DATA, map);
    }

    //创建订单
    public static Observable<JSONObject> createOrder(Context context,String courseId) {
        Map<String, Object> map = new HashMap<>();
        // Only courseId is sent; a null id is still put into the map.
        map.put("courseId", courseId);
        return RetrofitUtils.getApiService().basePostRequest(context,URL_CREATE_ORDER, map);
    }

    //查询订单状态
    public static Observable<JSONObject> queryOrderStatus(Context context,String orderNum) {
        Map<String, Object> map = new HashMap<>();
        // The parameter is named orderNum but is sent under the key orderId, the same key that
        // checkVipOrderStatus uses.
        map.put("orderId", orderNum);
        return RetrofitUtils.getApiService().basePostRequest(context,URL_QUERY_ORDER_STATUS, map);
    }

    //获取微信sdk ticket
    public static Observable<JSONObject> getWxTiket(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context,URL_GET_WX_TIKET, map);
    }

    //微信登陆
    public static Observable<JSONObject> wxLogin(Context context,String code) {
        Map<String, Object> map = new HashMap<>();
        // The login code is sent unchanged under the key code.
        map.put("code", code);
        return RetrofitUtils.getApiService().basePostRequest(context,URL_WX_LOGIN, map);
    }

    //获取token
    public static Observable<JSONObject> getToken(Context context) {
        Map<String, Object> map = new HashMap<>();
        // appId and apiKey are read from GlobalUtils at call time, so changing them there affects
        // the next token request.
        map.put("appId", GlobalUtils.getAppId());
        map.put("apiKey", GlobalUtils.getApiKey());
        // isDebug picks either the test or the production constant, and that choice is handed to
        // GlobalUtils.serverOr, whose result becomes the base URL; for example, with isDebug
        // false, serverOr receives EGO_BASE_URL.
        String baseUrl =  GlobalUtils.serverOr(GlobalUtils.isDebug() ? EGO_BASE_TEST_URL : EGO_BASE_URL);
        // Unlike every other method here, this call passes the base URL explicitly and uses a v2
        // path rather than a v3 one.
        return RetrofitUtils.getApiService().normalPostRequest(context,baseUrl,URL_TOKEN, map);
    }
    //个人中心数据
    public static Observable<JSONObject> getUserCenterData(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context,URL_USER_CENTER, map);
    }

    /**
     * Membership info request with no fields of its own.
     */
    public static Observable<JSONObject> getVipInfo(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context,URL_VIP_INFO, map);
    }

    public static Observable<JSONObject> checkActiveCode(Context context,String activecord) {
        // The parameter activecord is sent under the key activeCode.
        Map<String, Object> map = new HashMap<>();
        map.put("activeCode", activecord);
        return RetrofitUtils.getApiService().basePostRequest(context,URL_CHECK_ACTIVE_CODE, map);
    }

    public static Observable<JSONObject> checkVipOrderStatus(Context context,String orderId) {
        Map<String, Object> map = new HashMap<>();
        // orderId goes in unchanged; this queries a membership order, while queryOrderStatus
        // queries course orders on a different path.
        map.put("orderId", orderId);
        return RetrofitUtils.getApiService().basePostRequest(context,URL_CHECK_VIP_ORDER_STATUS, map);
    }

    public static Observable<JSONObject> unsignAgreement(Context context) {
        // Sends an empty map; the path alone selects the unsign action.
        HashMap<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context,URL_AGREEMENT_UNSIGN, map);
    }
}
