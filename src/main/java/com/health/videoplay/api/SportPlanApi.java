/*
 * Builds and sends the player's server requests: fetching execution data for each course mode
 * (regular modules, health plans, T20, challenge, racer, JW and LD), posting a camera frame for
 * pose recognition, and saving calories and scores after a session. Every method is static and
 * keeps no state between calls. Each one copies its arguments or model fields into a new HashMap,
 * appends a relative path constant to a base URL from GlobalUtils, and hands both to HttpUtils.
 * All but getHealthPlanCourseInfoSync deliver the response through an IResultListener, while that
 * one returns a JSONObject. Course save bodies nest a per-module map inside the outer map, and
 * saveCourseConsumeKcal picks between two save paths.
 */
package com.health.videoplay.api;

import com.alibaba.fastjson.JSONObject;
import com.health.videoplay.ui.bean.ChallengeHeatSaveModel;
import com.health.videoplay.ui.bean.JWHeatSaveModel;
import com.health.videoplay.ui.bean.LDHeatSaveModel;
import com.health.videoplay.ui.bean.OnlineVideoInfoModel;
import com.health.videoplay.ui.bean.RacerHeatSaveModel;
import com.health.videoplay.ui.bean.SportExecuteModel;
import com.health.videoplay.util.GlobalUtils;
import com.health.videoplay.util.HttpUtils;
import com.health.videoplay.util.IResultListener;

import java.util.HashMap;
import java.util.Map;

public class SportPlanApi {
    // 资料上传相关接口
    public static final String API_QINIU_TOKEN = "app/3000000/common/uploadToken.do";

    private static final String GET_ACTION_POSE_REC = "v2/human_body/gesture/v2/recognition"; //姿态识别接口
    /**
     * getBodyRecogn chooses this path when isSportCoach is true and GET_ACTION_POSE_REC otherwise.
     * Both are appended to the same GlobalUtils.serverOr base.
     */
    private static final String GET_ACTION_POSE_REC_ZH = "v2/human_body/gesture/sportcoach/recognition";

    private static final String GET_COURSE_EXECUTE_INFO = "v3/course/module/action/execute.do"; //课程具体信息

    private static final String GET_HEALTH_PLAN_COURSE_INFO = "v3/course/evaluation/module/info/find.do"; //健康计划课程信息
    private static final String SAVE_HEALTH_PLAN_CONSUME_KCAL = "v3/course/evaluation/consume/save.do"; //健康计划热量消耗保存

    private static final String GET_COURSE_EXECUTE_INFO_V4 = "v4/course/module/action/execute.do"; //课程播放中获取课程数据

    private static final String SAVE_COURSE_CONSUME_KCAL = "v3/course/part/training/consume/save.do"; //保存课程热量
    private static final String SAVE_COURSE_CONSUME_CUSTOME = "v3/course/custom/consume/save.do"; //保存自选课程热量

    private static final String GET_COURSE_T20_INFO = "v3/course/t20/sport/material/load.do"; //4模块T20应用信息
    private static final String SAVE_T20_CONSUME_KCAL = "v3/course/t20/consume/save.do"; //保存T20课程热量

    private static final String GET_CHALLENGE_EXCUTE_INFO = "v3/challenge/module/action/execute.do"; //闯关模式执行信息
    private static final String SAVE_CHALLENGE_CONSUME_KCAL = "v3/challenge/module/consume/save.do"; //闯关模式热量保存

    private static final String GET_RACE_CHALLENGE_EXCUTE_INFO = "v3/racer/module/action/execute.do"; //竞速赛模式执行信息
    private static final String SAVE_RACER_CONSUME_KCAL = "v3/racer/module/consume/save.do"; //竞速赛模式热量保存


    private static final String GET_JW_EXCUTE_INFO = "v1/course/street/dance/module/execute.do"; //舞蹈模式执行信息
    private static final String SAVE_JW_CONSUME_KCAL = "v1/course/street/dance/consume/save.do"; //舞蹈模式热量保存

    private static final String GET_LD_EXCUTE_INFO = "v3/rhythm/talent/module/execute.do"; //律动模式执行信息
    private static final String SAVE_LD_CONSUME_KCAL = "v3/rhythm/talent/module/save/consume.do"; //律动模式热量保存


    // 获得各模块课程执行信息
    public static void getCourseExecuteInfo(String userId, String courseId, String moduleId, String moduleType, IResultListener listener) {
        // Posts to the v4 path. labelCode is fixed at "1" on every call, and moduleType is
        // forwarded exactly as the caller passes it.
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("courseId", courseId);
        param.put("labelCode", "1");
        param.put("moduleId", moduleId);
        param.put("moduleType", moduleType);

        // The listener receives the outcome, so nothing is returned to the caller.
        HttpUtils.requestPostEgoAsync(GlobalUtils.getPreUrl() + GET_COURSE_EXECUTE_INFO_V4, param, listener);
    }

    public static void getHealthPlanCourseInfo(String userId, String userCourseId, String courseId, String moduleId, String courseSeq, IResultListener listener) {
        // Sends the same five keys to the same path as getHealthPlanCourseInfoSync. This form
        // hands the response to listener instead of returning it.
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("userCourseId", userCourseId);
        param.put("courseId", courseId);
        param.put("moduleId", moduleId);
        param.put("courseSeq", courseSeq);

        HttpUtils.requestPostEgoAsync(GlobalUtils.getPreUrl() + GET_HEALTH_PLAN_COURSE_INFO, param, listener);
    }

    public static JSONObject getHealthPlanCourseInfoSync(String userId, String userCourseId, String courseId, String moduleId, String courseSeq) {
        // Returns whatever requestPostSyncHealth returns, so the calling thread waits for the
        // response instead of getting a callback.
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("userCourseId", userCourseId);
        param.put("courseId", courseId);
        param.put("moduleId", moduleId);
        param.put("courseSeq", courseSeq);

        return HttpUtils.requestPostSyncHealth(GlobalUtils.getPreUrl() + GET_HEALTH_PLAN_COURSE_INFO, param);
    }

    public static void getCourseT20Info(String userId, String courseId, String materialId, IResultListener listener) {
        // Only userId, courseId and materialId are sent. The T20 request carries no moduleId or
        // moduleType.
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("materialId", materialId);
        param.put("courseId", courseId);

        HttpUtils.requestPostEgoAsync(GlobalUtils.getPreUrl() + GET_COURSE_T20_INFO, param, listener);
    }

    public static void getChallengeCourseExecuteInfo(String userId, String moduleId, String challengeId, IResultListener listener) {
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("moduleId", moduleId);
        param.put("challengeId", challengeId);
        // Challenge requests always carry moduleType "6", whatever moduleId is.
        param.put("moduleType", "6");

        HttpUtils.requestPostEgoAsync(GlobalUtils.getPreUrl() + GET_CHALLENGE_EXCUTE_INFO, param, listener);
    }

    public static void getRacerChallengeExecuteInfo(String userId, String racerId, String moduleId, IResultListener listener) {
        // Unlike the other execute-info requests, no moduleType key is sent. The request
        // identifies the race by racerId together with moduleId.
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("moduleId", moduleId);
        param.put("racerId", racerId);

        HttpUtils.requestPostEgoAsync(GlobalUtils.getPreUrl() + GET_RACE_CHALLENGE_EXCUTE_INFO, param, listener);
    }

    public static void getJWCourseExecuteInfo(String userId, String courseId, String moduleId, IResultListener listener) {
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("moduleId", moduleId);
        param.put("courseId", courseId);
        // Uses the same fixed moduleType "7" as getLDCourseExecuteInfo. The two requests differ
        // only in their path.
        param.put("moduleType", "7");

        HttpUtils.requestPostEgoAsync(GlobalUtils.getPreUrl() + GET_JW_EXCUTE_INFO, param, listener);
    }

    public static void getLDCourseExecuteInfo(String userId, String courseId, String moduleId, IResultListener listener) {
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("moduleId", moduleId);
        param.put("courseId", courseId);
        param.put("moduleType", "7");

        HttpUtils.requestPostEgoAsync(GlobalUtils.getPreUrl() + GET_LD_EXCUTE_INFO, param, listener);
    }

    // 身体检测识别
    public static void getBodyRecogn(String image, String actionName, String actionCode, String imagePoints, boolean isSportCoach, IResultListener listener) {
        // image and imagePoints are passed through as given. labelCode and frameNum are fixed at
        // "1" for every call.
        Map<String, Object> param = new HashMap<>();
        param.put("image", image);
        param.put("actionName", actionName);
        param.put("labelCode", "1");
        param.put("imagePoints", imagePoints);
        param.put("actionCode", actionCode);
        param.put("frameNum", "1");

        // isSportCoach only switches the path constant. The body holds the same six keys in both
        // branches.
        if(isSportCoach){
            // This request goes to its own host, not GlobalUtils.getPreUrl(); the server setting redirects both.
            HttpUtils.requestPostEgoAsync(GlobalUtils.serverOr("https://api2.fitness-api.example/") + GET_ACTION_POSE_REC_ZH, param, listener);
        } else {
            HttpUtils.requestPostEgoAsync(GlobalUtils.serverOr("https://api2.fitness-api.example/") + GET_ACTION_POSE_REC, param, listener);
        }
    }


    public static void getBodyRecognForT20(String image, String actionName,  String imagePoints, IResultListener listener) {
        // Sends only image, actionName and imagePoints, with no actionCode, labelCode or frameNum.
        // The path is written inline rather than taken from a constant.
        Map<String, Object> param = new HashMap<>();
        param.put("image", image);
        param.put("actionName", actionName);
        param.put("imagePoints", imagePoints);

        HttpUtils.requestPostEgoAsync(GlobalUtils.serverOr("https://api2.fitness-api.example/") + "v2/human_body/gesture/sportcoach/t/recognition", param, listener);
    }

    //保存闯关热量
    public static void saveChallengeConsumeKcal(ChallengeHeatSaveModel saveModel, IResultListener listener){
        // Copies eight fields of saveModel one-to-one, so a null saveModel throws
        // NullPointerException before any request is made.
        Map<String, Object> param = new HashMap<>();
        param.put("recordDate", saveModel.recordDate);
        param.put("userId", saveModel.userId);
        param.put("challengeId", saveModel.challengeId);
        param.put("consumedKcal", saveModel.consumedKcal);
        param.put("aerobicKcal", saveModel.aerobicKcal);
        param.put("anaerobicKcal", saveModel.anaerobicKcal);
        param.put("quantity", saveModel.quantity);
        // challengeConsumeModule is put in unchanged as a nested value, not flattened into the
        // outer map.
        param.put("challengeConsumeModule", saveModel.challengeConsumeModule);

        HttpUtils.requestPostEgoAsync(GlobalUtils.getPreUrl() + SAVE_CHALLENGE_CONSUME_KCAL, param, listener);
    }

    //保存街舞热量
    public static void saveJWConsumeKcal(JWHeatSaveModel saveModel, IResultListener listener) {
        Map<String, Object> param = new HashMap<>();
        param.put("userId", saveModel.userId);
        param.put("courseId", saveModel.courseId);
        param.put("recordDate", saveModel.recordDate);
        param.put("consumedCal", saveModel.consumedCal);
        param.put("quantity", saveModel.quantity);
        param.put("callbackUrl", saveModel.callbackUrl);
        // streetDanceConsume is nested as-is. The four scoring fields below sit at the top level
        // beside it, not inside it.
        param.put("streetDanceConsume", saveModel.streetDanceConsume);

        param.put("proficiency", saveModel.proficiency);
        param.put("followScreenshots", saveModel.followScreenshots);
        param.put("finallyScore", saveModel.finallyScore);
        param.put("finallyLevel", saveModel.finallyLevel);

        HttpUtils.requestPostEgoAsync(GlobalUtils.getPreUrl() + SAVE_JW_CONSUME_KCAL, param, listener);
    }

    //保存竞速记录
    public static void saveRacerConsumeKcal(RacerHeatSaveModel saveModel, IResultListener listener){
        // The body is recordDate, racerId, consumedKcal, millisecond, fraction, level and the
        // module info object, each copied from saveModel without checks.
        Map<String, Object> param = new HashMap<>();
        param.put("recordDate", saveModel.recordDate);
        param.put("racerId", saveModel.racerId);
        param.put("consumedKcal", saveModel.consumedKcal);
        param.put("millisecond" , saveModel.millisecond);
        param.put("fraction", saveModel.fraction);
        param.put("level", saveModel.level);
        param.put("racerConsumeModuleInfo", saveModel.racerConsumeModuleInfo);

        HttpUtils.requestPostEgoAsync(GlobalUtils.getPreUrl() + SAVE_RACER_CONSUME_KCAL, param, listener);
    }

    //保存律动记录
    public static void saveLDConsumeKcal(LDHeatSaveModel saveModel, IResultListener listener) {
        Map<String, Object> param = new HashMap<>();
        param.put("userId", saveModel.userId);
        param.put("courseId", saveModel.courseId);
        param.put("recordDate", saveModel.recordDate);
        param.put("consumedCal", saveModel.consumedCal);
        param.put("quantity", saveModel.quantity);
        param.put("callbackUrl", saveModel.callbackUrl);
        // The key is rhythmTalentConsumeBean, while the model field is rhythmTalentBean. Renaming
        // either side changes what the server receives.
        param.put("rhythmTalentConsumeBean", saveModel.rhythmTalentBean);

        param.put("proficiency", saveModel.proficiency);
        param.put("followScreenshots", saveModel.followScreenshots);
        param.put("finallyScore", saveModel.finallyScore);
        param.put("finallyLevel", saveModel.finallyLevel);

        HttpUtils.requestPostEgoAsync(GlobalUtils.getPreUrl() + SAVE_LD_CONSUME_KCAL, param, listener);
    }

    //保存课程热量
    public static void saveCourseConsumeKcal(SportExecuteModel model, int consumedKcal, int aerobicKcal, int anaerobicKcal, String quantity, double courseScore, Map<String, Object> customeCourseConsumeParam, IResultListener listener){
        // Routing example: recordConsumeType 1 posts to SAVE_COURSE_CONSUME_CUSTOME with the
        // module map under customCourseConsume. Any other value, such as 0 or 2, posts to
        // SAVE_COURSE_CONSUME_KCAL with the map under partTrainingConsume. Both branches write
        // into customeCourseConsumeParam, so it must not be null.
        if(model.recordConsumeType == 1 ){
            saveCustomeCourseConsumeKcal(model, consumedKcal, aerobicKcal, anaerobicKcal, quantity,courseScore, customeCourseConsumeParam, listener);
        } else {
            // The caller's map is changed in place. These five keys overwrite any values it
            // already held, while its other keys are kept and sent inside partTrainingConsume.
            customeCourseConsumeParam.put("courseSeq", model.courseSeq);
            customeCourseConsumeParam.put("moduleId", model.moduleId);
            customeCourseConsumeParam.put("moduleType", model.moduleType);
            customeCourseConsumeParam.put("videoMillisecond", model.videoMillisecond);
            customeCourseConsumeParam.put("actionCount", model.actionCount);

            Map<String, Object> param = new HashMap<>();
            param.put("recordDate", model.recordDate);
            param.put("consumedKcal", consumedKcal);
            param.put("aerobicKcal", aerobicKcal);
            param.put("anaerobicKcal", anaerobicKcal);
            param.put("quantity", quantity);
            param.put("courseId", model.courseId);
            // callbackUrl is read from GlobalUtils on each call, not taken from the model.
            param.put("callbackUrl", GlobalUtils.getCallbackUrl());
            // Course saves send completionRateCalcMode "1", whereas saveT20ConsumeKcal sends "2".
            param.put("completionRateCalcMode", "1");
            param.put("courseScore", courseScore);
            param.put("partTrainingConsume", customeCourseConsumeParam);
            HttpUtils.requestPostEgoAsync(GlobalUtils.getPreUrl() + SAVE_COURSE_CONSUME_KCAL, param, listener);
        }
    }

    //保存自选课程热量
    public static void saveCustomeCourseConsumeKcal(SportExecuteModel model, int consumedKcal, int aerobicKcal, int anaerobicKcal, String quantity, double courseScore, Map<String, Object> customeCourseConsumeParam, IResultListener listener){

        // This method is also reached from saveCourseConsumeKcal when recordConsumeType is 1. Its
        // body matches that method's other branch except for the nesting key and the path. The
        // caller's map is again filled in place, overwriting these five keys.
        customeCourseConsumeParam.put("courseSeq", model.courseSeq);
        customeCourseConsumeParam.put("moduleId", model.moduleId);
        customeCourseConsumeParam.put("moduleType", model.moduleType);
        customeCourseConsumeParam.put("videoMillisecond", model.videoMillisecond);
        customeCourseConsumeParam.put("actionCount", model.actionCount);

        Map<String, Object> param = new HashMap<>();
        param.put("recordDate", model.recordDate);
        param.put("consumedKcal", consumedKcal);
        param.put("aerobicKcal", aerobicKcal);
        param.put("anaerobicKcal", anaerobicKcal);
        param.put("quantity", quantity);
        param.put("courseId", model.courseId);
        param.put("callbackUrl", GlobalUtils.getCallbackUrl());
        param.put("completionRateCalcMode", "1");
        param.put("courseScore", courseScore);
        param.put("customCourseConsume", customeCourseConsumeParam);

        HttpUtils.requestPostEgoAsync(GlobalUtils.getPreUrl() + SAVE_COURSE_CONSUME_CUSTOME, param, listener);

    }

    //保存T20课程热量
    public static void saveT20ConsumeKcal(OnlineVideoInfoModel model, int consumedKcal, String quantity, String courseScore,boolean finish, IResultListener listener){
        // The nested map is built here rather than passed in. moduleType is fixed at "4", and
        // videoMillisecond takes model.videoTimeLen.
        Map<String, Object> csParam = new HashMap<>();
        csParam.put("materialId", model.materialId);
        csParam.put("finish", finish);
        csParam.put("moduleType", "4");
        csParam.put("videoMillisecond", model.videoTimeLen);

        Map<String, Object> param = new HashMap<>();
        param.put("recordDate", model.recordDate);
        param.put("consumedKcal", consumedKcal);
        // All calories are booked as aerobic: consumedKcal 120 gives aerobicKcal 120 and
        // anaerobicKcal 0.
        param.put("aerobicKcal", consumedKcal);
        param.put("anaerobicKcal", 0);
        param.put("quantity", quantity);
        param.put("courseId", model.courseId);
        param.put("callbackUrl", GlobalUtils.getCallbackUrl());
        param.put("completionRateCalcMode", "2");
        // courseScore is a String here, unlike the double the course saves send.
        param.put("courseScore", courseScore);
        param.put("t20SportConsume", csParam);
        HttpUtils.requestPostEgoAsync(GlobalUtils.getPreUrl() + SAVE_T20_CONSUME_KCAL, param, listener);

    }

    //保存健康计划热量
    public static void saveHealthPlanConsumeKcal(OnlineVideoInfoModel model, int consumedKcal, String quantity, boolean finish, IResultListener listener) {
        // Health-plan saves nest moduleId, courseId and finish under consumeModuleInfo. Unlike the
        // course saves, the body has no callbackUrl, no aerobic/anaerobic split and no
        // courseScore.
        Map<String, Object> cm = new HashMap<>();
        cm.put("moduleId", model.moduleId);
        cm.put("courseId", model.courseId);
        cm.put("finish", finish);

        Map<String, Object> param = new HashMap<>();
        param.put("recordDate", model.recordDate);
        param.put("consumedKcal", consumedKcal);
        // userCourseId comes from the model. It links this save to the same course record that
        // getHealthPlanCourseInfo is queried with.
        param.put("userCourseId", model.userCourseId);
        param.put("quantity", quantity);
        param.put("consumeModuleInfo", cm);
        HttpUtils.requestPostEgoAsync(GlobalUtils.getPreUrl() + SAVE_HEALTH_PLAN_CONSUME_KCAL, param, listener);
    }

}
