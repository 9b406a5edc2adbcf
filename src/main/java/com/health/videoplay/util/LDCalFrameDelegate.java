/*
 * Turns a stream of pose keypoint frames into calibration constants, movement distances and band
 * codes for action conditions. onFrame posts each frame to this instance's own HandlerThread,
 * where processPoints either runs the wake-up calibration or the action check. The wake-up
 * calibration needs 20 consecutive frames in the arm pose, and it averages seven body measurements
 * into bodyConstants. The action check reports movement every 10 frames, and while canCheck is on
 * it grades the first condition. setActionCheckConditions turns the condition models into [ax, a,
 * b, by] rows on a ThreadManager thread, scaling distance conditions by the constants current at
 * that moment, so calibration should finish first. destroy stops the thread for good.
 */
package com.health.videoplay.util;

import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.health.videoplay.common.MLog;
import com.health.videoplay.ui.bean.StandardConditonsModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LDCalFrameDelegate {
    /**
     * Values for checkType: 0 selects the action-check branch of processPoints, and 1 selects the
     * wake-up calibration, which also needs needWakeupCheck.
     */
    public static final int TYPE_ACTION_CHECK = 0;
    public static final int TYPE_WAKEUP_CHECK = 1;
    public static String TAG = "TCCalFrameDelegate";
    public List<StandardConditonsModel> conditions;
    /**
     * Calibrated averages, written once when times reaches LIMIT_WAKEUP_CHECK_TIMES; lookups go
     * through bodyConstants, which holds the NaN-free copies.
     */
    public double OH_NK_1 = 1.0;
    public double LK_LA_1 = 1.0;
    public double RK_RA_1 = 1;
    public double LP_LK_1 = 1;
    public double RP_RK_1 = 1;
    public double LS_RS_2 = 1;
    public double LS_RS_3 = 1;
    /**
     * Running sums for the seven measurements, in the same order as the constants above (0 = OH_NK
     * … 6 = LS_RS distance).
     */
    public double[] temps = new double[7];
    /**
     * Count of qualifying wake-up frames: 0 to 19 accumulate, 20 finalizes, and 21 or more ignores
     * frames until a reset.
     */
    public int times = 0;
    /**
     * One row per condition, laid out as {ax, a, b, by}, which is the order calResult(double,
     * double[]) unpacks.
     */
    public double[][] tranConditions;
    private int frameCount;
    /**
     * Number of frames between two distance reports in the action check.
     */
    private int frameInteval = 10;
    private PointF[] preFrame;
    private double disScale = 1.0;
    /**
     * Numerator of the distance scale; a calibrated OH_NK_1 equal to this value leaves the raw
     * joint movement unchanged.
     */
    private double real_OH_NK = 13.0;
    /**
     * Returned by calConditionResult when nothing can be computed; 3 lies outside every ResultCode
     * value, so callers can tell it apart.
     */
    private static final byte INVALID_VALUE = 3;
    private static final int LIMIT_WAKEUP_CHECK_TIMES = 20;
    /**
     * Sticky result of the current check window: only RESULT_OK is ever stored while checking, and
     * setCanCheck(true) resets it to RESULT_NOT_IN_AREA.
     */
    private byte lastActionResult = ResultCode.RESULT_NOT_IN_AREA;
    private OnGainResultListener mListener;
    private OnInfoListener mInfoListener;
    /**
     * Taken for writing while conditions and tranConditions are replaced together in
     * setActionCheckConditions.
     */
    private ReadWriteLock mLock = new ReentrantReadWriteLock();
    private boolean hasDesdroy = false;
    /*动作检测的标志*/
    private volatile boolean canCheck;
    /**
     * The wake-up branch runs only when this is true and checkType is TYPE_WAKEUP_CHECK.
     */
    private boolean needWakeupCheck = false;
    /**
     * Keys are the seven constant names; getConstansKey falls back to OH_NK_1 for any key missing
     * here, so each lookup finds a value.
     */
    private HashMap<String, Double> bodyConstants = new HashMap<>();
    private int checkType = TYPE_WAKEUP_CHECK;
    private HandlerThread mBgThread;
    /**
     * Per instance, so each instance posts to and clears only its own thread's queue.
     */
    private Handler mProcessThreadHandler;
    private OnWakeUpListener onWakeUpListener;

    /**
     * Seeds every constant with 1.0 so that distance scaling and condition conversion work as
     * identity before calibration, and the map lookups always find their keys.
     */
    public LDCalFrameDelegate() {
        bodyConstants.put("OH_NK_1", 1.0);
        bodyConstants.put("LK_LA_1", 1.0);
        bodyConstants.put("RK_RA_1", 1.0);
        bodyConstants.put("LP_LK_1", 1.0);
        bodyConstants.put("RP_RK_1", 1.0);
        bodyConstants.put("LS_RS_2", 1.0);
        bodyConstants.put("LS_RS_3", 1.0);
        checkType = TYPE_WAKEUP_CHECK;
        mBgThread = new HandlerThread("BgProcessPoint");
        mBgThread.start();
        // The handler is bound to the background looper, so every posted processPoints call runs
        // there in order.
        mProcessThreadHandler = new Handler(mBgThread.getLooper());
    }


    /**
     * Switching the type restarts calibration from zero sums; bodyConstants, preFrame and
     * frameCount are kept.
     */
    public void setCheckType(int type) {
        this.checkType = type;
        times = 0;
        Arrays.fill(temps, 0);
    }

    public void startWakeupCheck() {
        this.needWakeupCheck = true;
    }

    public void stopWakeupCheck() {
        this.needWakeupCheck = false;
    }


    /**
     * 关联方程，设置完动作校验的条件
     */
    public void setActionCheckConditions(final List<StandardConditonsModel> cs) {
        // The conversion runs asynchronously, so tranConditions is ready only some time after this
        // returns. A parse or null failure is printed and swallowed: conditions stays set, and
        // rows from the failing index onward remain 0.
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                mLock.writeLock().lock();
                try {
                    conditions = cs;
                    transConditions();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mLock.writeLock().unlock();
                }

            }
        });
    }

    public void setGainResultListener(OnGainResultListener listener) {
        mListener = listener;
    }

    public void setInfoListener(OnInfoListener infoListener) {
        mInfoListener = infoListener;
    }

    /**
     * Called from the background thread for progress and distance, and from the caller of
     * setCanCheck for the final code.
     */
    public interface OnGainResultListener {
        /**
         * @param progress 唤醒动作的完成进度，0-1f
         */
        void onWakeUpProcess(float progress);

        /**
         * @param code 当前的动作校验结果，取值见ResultCode
         */
        void onResult(StandardConditonsModel standardConditonsModel,byte code);
        /**
         * Distance overload, reported every frameInteval frames for the first condition during the
         * action check.
         */
        void onResult(StandardConditonsModel standardConditonsModel, double distance);

    }

    /**
     * Band codes from calResult: OK between a and b, A_AX between ax and a, B_BY between b and by,
     * NOT_IN_AREA beyond ax or by; NO_CONDITOINS and CAL_ERROR are not produced by any method
     * here.
     */
    public static class ResultCode {
        public final static byte RESULT_OK = 0;
        public final static byte RESULT_A_AX = -1;
        public final static byte RESULT_B_BY = 1;
        public final static byte RESULT_NOT_IN_AREA = -2;
        public final static byte RESULT_NO_CONDITOINS = -3;
        public final static byte RESULT_CAL_ERROR = -4;
    }

    /**
     * onConstantInfo receives the live bodyConstants map, and onCondition receives only the first
     * condition, or nulls and zeros when the list is empty or invalid.
     */
    public interface OnInfoListener {
        void onCalInfo(double value);

        void onConstantInfo(Map<String, Double> constants);

        void onCondition(String type, List<String> points, double errorA, double standardA, double standardB, double errorAB);
    }

    /**
     * Runs once per qualifying wake-up frame; progress goes 0, 0.05, … 0.95 while summing, then
     * 1.0 when the averages are taken.
     */
    private void calConstants(final PointF[] frame) {
        MLog.d(TAG, "Constants--->times=" + times);
        if (times > LIMIT_WAKEUP_CHECK_TIMES) {
            return;
        } else if (times == LIMIT_WAKEUP_CHECK_TIMES) {
            // Each constant is its sum divided by 20; for example, OH_NK sums totalling 260 give
            // OH_NK_1 = 13.0. The finalizing frame itself adds nothing to the sums.
            OH_NK_1 = temps[0] / times;
            LK_LA_1 = temps[1] / times;
            RK_RA_1 = temps[2] / times;
            LP_LK_1 = temps[3] / times;
            RP_RK_1 = temps[4] / times;
            LS_RS_2 = temps[5] / times;
            LS_RS_3 = temps[6] / times;

            MLog.d(TAG, "Constants--->OH_NK_1=" + OH_NK_1);
            MLog.d(TAG, "Constants--->LK_LA_1=" + LK_LA_1);
            MLog.d(TAG, "Constants--->RK_RA_1=" + RK_RA_1);
            MLog.d(TAG, "Constants--->LP_LK_1=" + LP_LK_1);
            MLog.d(TAG, "Constants--->RP_RK_1=" + RP_RK_1);
            MLog.d(TAG, "Constants--->LS_RS_2=" + LS_RS_2);
            MLog.d(TAG, "Constants--->LS_RS_3=" + LS_RS_3);

            // NaN averages become 0.0 in the map, while the public fields keep the raw value.
            bodyConstants.put("OH_NK_1", ensureDouble(OH_NK_1));
            bodyConstants.put("LK_LA_1", ensureDouble(LK_LA_1));
            bodyConstants.put("RK_RA_1", ensureDouble(RK_RA_1));
            bodyConstants.put("LP_LK_1", ensureDouble(LP_LK_1));
            bodyConstants.put("RP_RK_1", ensureDouble(RP_RK_1));
            bodyConstants.put("LS_RS_2", ensureDouble(LS_RS_2));
            bodyConstants.put("LS_RS_3", ensureDouble(LS_RS_3));
            if (mListener != null) {
                mListener.onWakeUpProcess(1.0f);
            }
            if (mInfoListener != null){
                mInfoListener.onConstantInfo(bodyConstants);
            }
            // Moving past the limit makes later calls return at once, until processPoints or
            // setCheckType zeroes times.
            times++;
            return;
        }
        temps[0] += AngleCalculateHelper.calculateYdiff("OH_NK", frame);

        temps[1] += AngleCalculateHelper.calculateYdiff("LK_LA", frame);

        temps[2] += AngleCalculateHelper.calculateYdiff("RK_RA", frame);

        temps[3] += AngleCalculateHelper.calculateYdiff("LP_LK", frame);

        temps[4] += AngleCalculateHelper.calculateYdiff("RP_RK", frame);

        // LS_RS is measured twice, as an x difference for LS_RS_2 and as a straight distance for
        // LS_RS_3, matching condition types "2" and "3".
        temps[5] += AngleCalculateHelper.calculateXdiff("LS_RS", frame);
        temps[6] += AngleCalculateHelper.calculateDistance("LS_RS", frame);
        if (mListener != null) {
            mListener.onWakeUpProcess((float) times / LIMIT_WAKEUP_CHECK_TIMES);
        }
        times++;
    }

    /**
     * Only NaN is replaced; infinities pass through unchanged.
     */
    private double ensureDouble(double value) {
        if (Double.isNaN(value)) {
            return 0.0;
        } else {
            return value;
        }
    }


    /**
     * Runs under the write lock. Each condition becomes {ax, a, b, by}, and any empty
     * conditionType aborts and clears both lists, after which calConditionResult returns
     * INVALID_VALUE.
     */
    private void transConditions() {
        if (conditions == null || conditions.size() == 0 || bodyConstants == null || bodyConstants.size() == 0) {
            if (mInfoListener != null) {
                mInfoListener.onCondition(null, null, 0, 0, 0, 0);
            }
            return;
        }


        tranConditions = new double[conditions.size()][4];
        for (int i = 0; i < conditions.size(); i++) {
            StandardConditonsModel standardConditonsModel = conditions.get(i);

            if (TextUtils.isEmpty(standardConditonsModel.conditionType)) {
                this.conditions = null;
                this.tranConditions = null;
                if (mInfoListener != null) {
                    mInfoListener.onCondition(null, null, 0, 0, 0, 0);
                }
                return;
            }

            double a;
            double b;
            double ax;
            double by;
            // Type "0" is an angle condition in degrees; other types are distances scaled by a
            // calibrated constant.
            if ("0".equals(standardConditonsModel.conditionType)) {

                a = Double.parseDouble(standardConditonsModel.angleDifferenceLimit.standardAngleA);
                b = Double.parseDouble(standardConditonsModel.angleDifferenceLimit.standardAngleB);

                if (!TextUtils.isEmpty(standardConditonsModel.angleDifferenceLimit.errorAngleA2X)) {
                    ax = Double.parseDouble(standardConditonsModel.angleDifferenceLimit.errorAngleA2X);
                } else {
                    // A missing outer limit is placed 180° beyond a, on the side away from b; for
                    // a = 30 and b = 90 this gives ax = -150 and by = 270.
                    if (a < b) {
                        ax = a - 180.0;
                    } else {
                        ax = a + 180.0;
                    }

                }

                if (!TextUtils.isEmpty(standardConditonsModel.angleDifferenceLimit.errorAngleB2Y)) {
                    by = Double.parseDouble(standardConditonsModel.angleDifferenceLimit.errorAngleB2Y);
                } else {
                    if (a < b) {
                        by = b + 180.0;
                    } else {
                        by = b - 180.0;
                    }

                }
                // Only the first row is reported, since processPoints grades only index 0.
                if (i == 0) {
                    if (mInfoListener != null) {
                        mInfoListener.onCondition(standardConditonsModel.conditionType, standardConditonsModel.angleDifferenceLimit.caculateUserAnglePoint, ax, a, b, by);
                    }
                }

            } else {
                // For example, points [LK, LA] with type "1" give the key LK_LA_1; an unknown
                // combination uses OH_NK_1.
                String key = getConstansKey(standardConditonsModel.positionDifferenceLimit.relativeDistanceBodyPoint, standardConditonsModel.conditionType);
                double constants = bodyConstants.get(key);

                // Coefficients times the constant: A = 2, B = 3 and a constant of 13 give a = 26
                // and b = 39.
                a = Double.parseDouble(standardConditonsModel.positionDifferenceLimit.standardDistanceCoefficientA) * constants;
                b = Double.parseDouble(standardConditonsModel.positionDifferenceLimit.standardDistanceCoefficientB) * constants;
                if (!TextUtils.isEmpty(standardConditonsModel.positionDifferenceLimit.errorDistanceCoefficientA2X)) {

                    ax = Double.parseDouble(standardConditonsModel.positionDifferenceLimit.errorDistanceCoefficientA2X) * constants;
                } else {
                    // A missing limit sits 1000 beyond a, away from b: a = 26 and b = 39 give ax =
                    // -974 and by = 1039.
                    if (a > b) {
                        ax = a + 1000.0;
                    } else {
                        ax = a - 1000.0;
                    }

                }

                if (!TextUtils.isEmpty(standardConditonsModel.positionDifferenceLimit.errorDistanceCoefficientB2Y)) {
                    by = Double.parseDouble(standardConditonsModel.positionDifferenceLimit.errorDistanceCoefficientB2Y) * constants;
                } else {
                    if (a > b) {
                        by = b - 1000.0;
                    } else {
                        by = b + 1000.0;
                    }
                }

                if (i == 0) {
                    if (mInfoListener != null) {
                        mInfoListener.onCondition(standardConditonsModel.conditionType, standardConditonsModel.positionDifferenceLimit.actualDistanseBodyPoint, ax, a, b, by);
                    }
                }
            }
            tranConditions[i][0] = ax;
            tranConditions[i][1] = a;
            tranConditions[i][2] = b;
            tranConditions[i][3] = by;

        }
        for (int i = 0; i < tranConditions.length; i++) {
            MLog.i(TAG, "区间为：condition[" + i + "]:ax=" + tranConditions[i][0] + ",a=" + tranConditions[i][1] + ",b=" + tranConditions[i][2] + ",by=" + tranConditions[i][3]);
        }

    }

    /**
     * 为了避免主线程卡顿。外面的数据点传到线程里先处理。
     */
    public void onFrame(final PointF[] frame,final boolean isDetected) {
        // Once destroyed, frames are dropped here; the frame array is read later on the background
        // thread, so the caller must not change it after posting.
        if (hasDesdroy) {
            return;
        }
        if (mProcessThreadHandler!=null) {
            mProcessThreadHandler.post(() -> processPoints(frame, isDetected));
        }
    }

    /**
     * Runs only on mBgThread. A null frame, or an undetected frame outside calibration, fires
     * onWakeUpNobody.
     */
    private void processPoints(final PointF[] frame, boolean isDetected) {
        if (frame == null) {
            if (onWakeUpListener!=null) {
                onWakeUpListener.onWakeUpNobody();
            }

            return;
        }
        if (checkType == TYPE_WAKEUP_CHECK && needWakeupCheck) {
            // Any frame that is undetected or not in the pose wipes the sums and reports progress
            // 0, so the 20 calibration frames must be consecutive.
            if (isDetected && checkWakeupAction(frame)) {
                calConstants(frame);
            } else {
                times = 0;
                temps[0] = 0;
                temps[1] = 0;
                temps[2] = 0;
                temps[3] = 0;
                temps[4] = 0;
                temps[5] = 0;
                temps[6] = 0;
                if (mListener != null) {
                    mListener.onWakeUpProcess(0f);
                }
            }
        } else {
            if (!isDetected) {
                if (onWakeUpListener != null) {
                    onWakeUpListener.onWakeUpNobody();
                }
                return;
            }

            if (checkType == TYPE_ACTION_CHECK) {
                // The first frame after a reset becomes the baseline; after that the baseline is
                // replaced every frameInteval frames.
                if (frameCount == 0 && preFrame == null) {
                    preFrame = frame;
                }
                frameCount++;
                // With frameInteval = 10, frames 1–9 only count, frame 10 reports the distance
                // from the baseline, and the counter restarts.
                if (frameCount >= frameInteval) {
                    // The distance is reported only while conditions are non-empty.
                    List<StandardConditonsModel> cs = conditions;
                    if (cs != null && !cs.isEmpty()) {
                        onDisResult(cs.get(0), calIntevalDistance(preFrame, frame));
                    }
                    preFrame = frame;
                    frameCount = 0;
                }

                // canCheck is volatile because setCanCheck changes it from another thread.
                if (!canCheck) return;
                byte code = calConditionResult(0, frame);
                // Only OK is kept, so a single OK frame in the window makes the final report OK;
                // other codes and INVALID_VALUE leave it unchanged.
                if (code == ResultCode.RESULT_OK) {

                    lastActionResult = code;
                }
            }
        }

    }

    //监听无人唤醒的回调
    public void setOnWakeUpListener(OnWakeUpListener onWakeUpListener) {
        this.onWakeUpListener = onWakeUpListener;
    }

    /**
     * 此方法用于开关检测任务
     * @param ifCheck 决定是否要checkAction
     */
    public void setCanCheck(boolean ifCheck) {
        // Repeating the same value does nothing, so the result of a window is reported once.
        if (canCheck==ifCheck){
            return;
        }
        canCheck = ifCheck;
        if (canCheck) {
            lastActionResult = ResultCode.RESULT_NOT_IN_AREA;
        }else {
            List<StandardConditonsModel> cs = conditions;
            if (cs != null && !cs.isEmpty()) {
                // Turning the check off reports the window's result for the first condition to
                // onResult(model, byte).
                onResult(cs.get(0), lastActionResult);
            }
        }
    }

    /**
     * Adds up the per-joint movement between two frames and scales it by real_OH_NK / OH_NK_1. For
     * example, raw 26 with OH_NK_1 = 2.0 gives 26*13/2 = 169. A joint at (0,0) in either frame
     * counts as an error and adds no distance. A fifth error returns 0. The current frame is
     * indexed by the previous frame's length, so it must be at least that long.
     */
    private double calIntevalDistance(PointF[] preFrame, PointF[] currentFrame) {
        if (preFrame == null || currentFrame == null || preFrame.length == 0 || currentFrame.length == 0) {
            return 0;
        }
        int errorCount = 0;
        double totalDis = 0;
        //本算法利用相邻两帧的关节点做距离算总和的方法计算腾挪距离
        for (int i = 0; i < preFrame.length; i++) {
            if ((preFrame[i].x == 0 && preFrame[i].y == 0) ||
                    (currentFrame[i].x == 0 && currentFrame[i].y == 0)) {
                errorCount++;
            }
            if (errorCount > 4) {
                return 0;
            }
            // This runs for every joint that did not trigger the early return, joints at (0,0)
            // included.
            totalDis += AngleCalculateHelper.distance(preFrame[i], currentFrame[i]);
        }
        MLog.d(TAG, "disScale = " + (real_OH_NK / bodyConstants.get("OH_NK_1")));
        // The divisor comes from bodyConstants, so it stays 1.0 until calibration finishes.
        totalDis = Math.abs(totalDis * real_OH_NK / bodyConstants.get("OH_NK_1"));
        return totalDis;
    }

    /**
     * True only when both arm angles lie strictly between 60° and 140°; for example, 90 and 100
     * pass, while 140 fails.
     */
    private boolean checkWakeupAction(PointF[] fs) {

        double angleLeft = AngleCalculateHelper.calculateAngle("LW_LEW_LS", fs);
        double angleRight = AngleCalculateHelper.calculateAngle("RW_REW_RS", fs);
        MLog.d(TAG, "angleLeft = " + angleLeft + ",angleRight=" + angleRight);
        if (AngleCalculateHelper.isCalResultInvalid(angleLeft)) {
            return false;
        }

        if (AngleCalculateHelper.isCalResultInvalid(angleRight)) {
            return false;
        }


        return angleLeft > 60 && angleLeft < 140 && angleRight > 60 && angleRight < 140;

    }

    /**
     * Joins the points with "_" and appends "_" and the type, giving keys such as LS_RS_2; an
     * empty list or an unknown key gives OH_NK_1.
     */
    private String getConstansKey(List<String> points, String type) {
        if (points == null || points.size() == 0) {
            return "OH_NK_1";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < points.size(); i++) {
            stringBuilder.append(points.get(i));
            if (i != points.size() - 1) {
                stringBuilder.append("_");
            }
        }
        stringBuilder.append("_");
        stringBuilder.append(type);
        if (!bodyConstants.containsKey(stringBuilder.toString())) {
            return "OH_NK_1";
        }
        MLog.i(TAG, "getConstansKey:" + stringBuilder.toString());
        return stringBuilder.toString();
    }

    private void onResult(StandardConditonsModel standardConditonsModel, byte code) {
        if (mListener != null) {
            mListener.onResult(standardConditonsModel, code);
        }
    }
    private void onDisResult(StandardConditonsModel standardConditonsModel, double value) {
        if (mListener != null) {
            mListener.onResult(standardConditonsModel, value);
        }
    }

    /**
     * 计算条件关联方程的返回值
     *
     * @param index 动作校验首个条件
     * @return 返回状态码见ResultCode，无法计算时返回INVALID_VALUE
     */
    public byte calConditionResult(int index, PointF[] allPoints) {
        if (conditions == null || conditions.size() == 0) {
            MLog.i(TAG, "onFrame:conditions is null");
            return INVALID_VALUE;
        }
        if (tranConditions == null || tranConditions.length == 0) {
            MLog.i(TAG, "onFrame:tranConditions is null");
            return INVALID_VALUE;
        }
        if (TextUtils.isEmpty(conditions.get(index).conditionType)) {
            MLog.i(TAG, "onFrame:conditionType is null");
            return INVALID_VALUE;
        }
        double result;
        // 计算结果
        if ("0".equals(conditions.get(index).conditionType)) {
            result = AngleCalculateHelper.calculateAngle(conditions.get(index).angleDifferenceLimit.caculateUserAnglePoint, allPoints);
            // This log reads three points, so an angle condition needs at least three entries.
            MLog.i(TAG, "onFrame:" + conditions.get(index).angleDifferenceLimit.caculateUserAnglePoint.get(0) + "_" + conditions.get(index).angleDifferenceLimit.caculateUserAnglePoint.get(1) + "_" + conditions.get(index).angleDifferenceLimit.caculateUserAnglePoint.get(2) + ",angle=" + result);
            if (mInfoListener != null) {
                mInfoListener.onCalInfo(result);
            }
            if (AngleCalculateHelper.isCalResultInvalid(result)) {
                return INVALID_VALUE;
            }

            return calResult(result, tranConditions[index]);
        } else {//距离关联方程类型
            double disY;
            switch (conditions.get(index).conditionType) {
                // Type "1" measures a y difference, "2" an x difference, and "3" or any other type
                // a straight distance, matching how the constants were calibrated.
                case "2":
                    disY = AngleCalculateHelper.calculateXdiff(conditions.get(index).positionDifferenceLimit.actualDistanseBodyPoint, allPoints);
                    break;
                case "1":
                    disY = AngleCalculateHelper.calculateYdiff(conditions.get(index).positionDifferenceLimit.actualDistanseBodyPoint, allPoints);
                    break;
                case "3":
                default:
                    disY = AngleCalculateHelper.calculateDistance(conditions.get(index).positionDifferenceLimit.actualDistanseBodyPoint, allPoints);
                    break;
            }

            // This log reads two points, so a distance condition needs at least two entries.
            MLog.i(TAG, "onFrame:" + conditions.get(index).positionDifferenceLimit.actualDistanseBodyPoint.get(0) + "_" + conditions.get(index).positionDifferenceLimit.actualDistanseBodyPoint.get(1) + ",distance=" + disY);
            if (mInfoListener != null) {
                mInfoListener.onCalInfo(disY);
            }
            if (AngleCalculateHelper.isCalResultInvalid(disY)) {
                return INVALID_VALUE;
            }
            return calResult(disY, tranConditions[index]);
        }

    }

    /**
     * Grades a single model without tranConditions or calibration; for distance types it scales by
     * SS, the negated y difference of the reference points in this same frame, and always measures
     * a negated y difference.
     */
    public byte calConditionResult(StandardConditonsModel conditions, PointF[] allPoints) {
        // 计算结果
        if ("0".equals(conditions.conditionType)) {
            // 设定临界值
            double a = Double.parseDouble(conditions.angleDifferenceLimit.standardAngleA);
            double b = Double.parseDouble(conditions.angleDifferenceLimit.standardAngleB);

            double ax;
            if (!TextUtils.isEmpty(conditions.angleDifferenceLimit.errorAngleA2X)) {
                ax = Double.parseDouble(conditions.angleDifferenceLimit.errorAngleA2X);
            } else {
                if (a < b) {
                    ax = a - 180.0;
                } else {
                    ax = a + 180.0;
                }

            }

            double by;
            if (!TextUtils.isEmpty(conditions.angleDifferenceLimit.errorAngleB2Y)) {
                by = Double.parseDouble(conditions.angleDifferenceLimit.errorAngleB2Y);
            } else {
                if (a < b) {
                    by = b + 180.0;
                } else {
                    by = b - 180.0;
                }

            }
            double result = AngleCalculateHelper.calculateAngle(conditions.angleDifferenceLimit.caculateUserAnglePoint, allPoints);
            if (AngleCalculateHelper.isCalResultInvalid(result)) {
                return INVALID_VALUE;
            }
            return calResult(result, ax, a, b, by);
        } else {//距离关联方程类型

            double SS = -AngleCalculateHelper.calculateYdiff(conditions.positionDifferenceLimit.relativeDistanceBodyPoint, allPoints);
            MLog.i(TAG, "SS=" + SS);
            // 设定临界值
            double disY = -AngleCalculateHelper.calculateYdiff(conditions.positionDifferenceLimit.actualDistanseBodyPoint, allPoints);
            // For example, SS = 50 with A = 0.2 and B = 0.5 gives a = 10 and b = 25, and by
            // default ax = -990 and by = 1025.
            double a = Double.parseDouble(conditions.positionDifferenceLimit.standardDistanceCoefficientA) * SS;

            double b = Double.parseDouble(conditions.positionDifferenceLimit.standardDistanceCoefficientB) * SS;

            double ax;
            if (!TextUtils.isEmpty(conditions.positionDifferenceLimit.errorDistanceCoefficientA2X)) {
                ax = Double.parseDouble(conditions.positionDifferenceLimit.errorDistanceCoefficientA2X) * SS;
            } else {
                if (a > b) {
                    ax = a + 1000.0;
                } else {
                    ax = a - 1000.0;
                }

            }

            double by;

            if (!TextUtils.isEmpty(conditions.positionDifferenceLimit.errorDistanceCoefficientB2Y)) {
                by = Double.parseDouble(conditions.positionDifferenceLimit.errorDistanceCoefficientB2Y) * SS;
            } else {
                if (a > b) {
                    by = b - 1000.0;
                } else {
                    by = b + 1000.0;
                }
            }
            // Only the measured value is checked here; an invalid SS still shapes the limits.
            if (AngleCalculateHelper.isCalResultInvalid(disY)) {
                return INVALID_VALUE;
            }
            return calResult(disY, ax, a, b, by);
        }

    }

    private byte calResult(double result, double[] area) {
        return calResult(result, area[0], area[1], area[2], area[3]);
    }

    /**
     * The queue is cleared and the thread quits; the thread is not restarted anywhere, so a
     * destroyed instance cannot process frames again.
     */
    public void destroy() {
        if (mProcessThreadHandler != null) {
            mProcessThreadHandler.removeCallbacksAndMessages(null);
        }
        if (mBgThread != null) {
            mBgThread.quitSafely();
        }
        hasDesdroy = true;
    }

    /**
     * Bands are half-open and follow whichever direction runs from a to b. For ax = -150, a = 30,
     * b = 90 and by = 270, a result of 60 gives OK, 10 gives A_AX, 100 gives B_BY and 300 gives
     * NOT_IN_AREA.
     */
    private byte calResult(double result, double ax, double a, double b, double by) {
        byte code;
        if (b > a) {
            if (result < ax) {
                code = ResultCode.RESULT_NOT_IN_AREA;
            } else if (result < a) {
                code = ResultCode.RESULT_A_AX;
            } else if (result < b) {
                code = ResultCode.RESULT_OK;
            } else if (result < by) {
                code = ResultCode.RESULT_B_BY;
            } else {
                code = ResultCode.RESULT_NOT_IN_AREA;
            }
        } else {
            if (result > ax) {
                code = ResultCode.RESULT_NOT_IN_AREA;
            } else if (result > a) {
                code = ResultCode.RESULT_A_AX;
            } else if (result > b) {
                code = ResultCode.RESULT_OK;
            } else if (result > by) {
                code = ResultCode.RESULT_B_BY;
            } else {
                code = ResultCode.RESULT_NOT_IN_AREA;
            }
        }

        return code;
    }

    //监听无人唤醒的接口
    public interface OnWakeUpListener {
        void onWakeUpNobody();
    }
}
