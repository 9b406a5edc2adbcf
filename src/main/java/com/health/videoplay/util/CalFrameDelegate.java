/*
 * Turns a stream of body keypoint frames into movement-check results, working in one of two modes
 * chosen by setCheckType. In wake-up mode it waits until both arms are held at a set angle,
 * averages twenty frames of body measurements into calibration constants, and reports progress and
 * success. In action mode it measures the first condition on every frame and sorts the value into
 * zones around a target band. When the body enters the band and then leaves it on the side it came
 * from after enough frames, it checks the middle recorded frame against every condition and
 * reports the outcome. Frames are processed on one background HandlerThread under a read lock,
 * while setActionCheckConditions swaps in new conditions under the write lock on another thread.
 */
package com.health.videoplay.util;

import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.health.videoplay.common.MLog;
import com.health.videoplay.ui.bean.StandardConditonsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CalFrameDelegate {

    public static String TAG = "CalFrameDelegate";

    private static final long CHECK_TIME = 5000;//5000毫秒

    public List<StandardConditonsModel> conditions;

    /**
     * Returned by calConditionResult when no value can be computed, and by getFlagResult when two
     * zones form no recognised move; it must stay outside the zone codes -2..2, which
     * processPoints treats differently.
     */
    private static final byte INVALID_VALUE = 3;

    /**
     * Calibration constants, one per measurement; they start equal to the defaults put into
     * bodyConstants and are overwritten by the wake-up averages, but transConditions and
     * calIntevalDistance read the map, not these fields.
     */
    public double OH_NK_1 = -(65.36);

    public double LK_LA_1 = -(76.64);

    public double RK_RA_1 = -(69.72);

    public double LP_LK_1 = -(75.49);

    public double RP_RK_1 = (-82.85);

    public double LS_RS_2 = -(80.9);

    public double LS_RS_3 = 80.91;    //校准参数

    /**
     * One row per condition, holding ax, a, b and by in that order, as calResult(double, double[])
     * expects.
     */
    public double[][] tranConditions;

    /**
     * Running sums for the seven constants, in the order OH_NK, LK_LA, RK_RA, LP_LK, RP_RK (y
     * differences), LS_RS x difference and LS_RS distance; times counts the samples summed so far.
     */
    public double[] temps = new double[7];
    public int times = 0;
    private int checkType;

    public static final int TYPE_WAKEUP_CHECK = 1;
    public static final int TYPE_ACTION_CHECK = 0;

    /**
     * Frame that the next distance report is measured from; replaced every frameInteval frames.
     */
    private PointF[] preFrame;

    /**
     * Frames recorded since the body last entered the target band; pointFrames is sampled by
     * processFrames.
     */
    public List<PointF[]> pointFrames;

    /**
     * Transition codes recorded alongside pointFrames; index 0 holds the entry direction that is
     * checked on exit.
     */
    public List<Byte> flagResults;

    /**
     * Zone of the previous frame (b1) and of the current frame (b2) for condition 0; both start at
     * 0, the in-band zone.
     */
    public byte b1;

    public byte b2;

    /**
     * Time in ms of the last entry, exit, timeout or out-of-range event; an in-band stretch
     * lasting more than CHECK_TIME after it fails.
     */
    public long inTime;

    private OnGainResultListener mListener;

    private OnWakeUpListener onWakeUpListener;

    private OnDistancelistener onDistancelistener;

    /**
     * Set only by setCheckType for wake-up mode and cleared once calibration completes; while
     * false, wake-up frames are ignored.
     */
    private boolean needWakeupCallBack;

    private static final int LIMIT_WAKEUP_CHECK_TIMES = 20;

    /**
     * flagResults must hold more than this many entries, so at least six, before an exit counts as
     * a sweep.
     */
    private static final int LIMIT_FRAME_NUM = 5;

    private OnInfoListener mInfoListener;

    private ReadWriteLock mLock = new ReentrantReadWriteLock();

    /**
     * Distance is reported once every frameInteval frames; real_OH_NK divided by the calibrated
     * OH_NK_1 scales the summed point movement in calIntevalDistance.
     */
    private int frameInteval = 10;
    private int frameCount;
    private double disScale = 1;
    private double real_OH_NK = 13;
    /**
     * Calibration constants keyed by point pair plus a measurement suffix (_1 y difference, _2 x
     * difference, _3 distance), matching the keys getConstansKey builds.
     */
    private HashMap<String, Double> bodyConstants = new HashMap<>();

    public interface OnWakeUpListener {
        void onWakeUpProgress(float process);

        void onWakeUpSuccess();

        void onWakeUpActionError();

        void onWakeUpNobody();
    }

    public interface OnDistancelistener{
        void onDistance(double distance);
    }

    public void setOnDistancelistener(OnDistancelistener onDistancelistener) {
        this.onDistancelistener = onDistancelistener;
    }

    /**
     * calResult uses -2 for a value beyond ax, -1 between ax and a, 0 between a and b, 1 between b
     * and by, and the plain literal 2 beyond by; getFlagResult reuses the same numbers for
     * transitions.
     */
    public static class ResultCode {
        public static final byte RESULT_A_AX = -1;
        public static final byte RESULT_OK = 0;
        public static final byte RESULT_B_BY = 1;
        public static final byte RESULT_NOT_IN_AREA = -2;
        public static final byte RESULT_CAL_ERROR = -4;
        public static final byte RESULT_NO_CONDITOINS = -3;
    }


    public interface OnInfoListener {
        void onCondition(String conditionType, List<String> datas,
                         double ax, double a, double b, double by);

        void onCalInfo(double value);

        void onConstantInfo(Map<String, Double> maps);
    }


    /**
     * All frame work runs on this thread, so frames are handled one at a time and in arrival
     * order.
     */
    private Handler mProcessThreadHandler;

    private HandlerThread mBgThread;
    /**
     * Seeds bodyConstants with defaults so conditions can be translated before any calibration,
     * then starts the processing thread, which only destroy ends.
     */
    public CalFrameDelegate() {
        bodyConstants.put("OH_NK_1", -(65.36));
        bodyConstants.put("LK_LA_1", -(76.64));
        bodyConstants.put("RK_RA_1", -(69.72));
        bodyConstants.put("LP_LK_1", -(75.49));
        bodyConstants.put("RP_RK_1", (-82.85));
        bodyConstants.put("LS_RS_2", -(80.9));
        bodyConstants.put("LS_RS_3", 80.91);
        pointFrames = new ArrayList<>();
        flagResults = new ArrayList<>();
        mBgThread = new HandlerThread("BgProcessPoint");
        mBgThread.start();
        mProcessThreadHandler = new Handler(mBgThread.getLooper());
    }

    /**
     * Resets only times; the temps sums are cleared by resetWakeupProgress, which every
     * action-mode frame calls. Choosing action mode leaves needWakeupCallBack as it was.
     */
    public void setCheckType(int type) {
        if (type == TYPE_WAKEUP_CHECK) {
            needWakeupCallBack = true;
        }
        this.checkType = type;
        times = 0;
    }


    /**
     * The write lock keeps frames from being processed while conditions, tranConditions and the
     * recorded sweep are replaced. The limits use bodyConstants as they are at this moment, so a
     * later calibration takes effect only after conditions are set again. An exception, such as a
     * number that fails to parse, is printed, skips resetCheck and still releases the lock.
     */
    public void setActionCheckConditions(final List<StandardConditonsModel> cs) {
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                mLock.writeLock().lock();
                try {
                    conditions = cs;
                    transConditions();
                    resetCheck();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mLock.writeLock().unlock();
                }
            }
        });
    }

    public void setOnWakeUpListener(OnWakeUpListener onWakeUpListener) {
        this.onWakeUpListener = onWakeUpListener;
    }

    public void setGainResultListener(OnGainResultListener
                                              listener) {
        mListener = listener;
    }

    public void setInfoListener(OnInfoListener infoListener) {
        mInfoListener = infoListener;
    }
    /**
     * Samples are summed while times runs from 0 to 19, with progress reported before each
     * increment (0, 0.05 … 0.95). The next call, with times at 20, averages instead of sampling;
     * e.g. twenty LK_LA samples of -70 sum to -1400 and average to -70. It then reports success,
     * and times moves to 21 so that later calls do nothing.
     */
    private void calConstants(PointF[] points) {
        if (times > LIMIT_WAKEUP_CHECK_TIMES)
            return;
        if (times == LIMIT_WAKEUP_CHECK_TIMES) {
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
            bodyConstants.put("OH_NK_1", ensureDouble(OH_NK_1));
            bodyConstants.put("LK_LA_1", ensureDouble(LK_LA_1));
            bodyConstants.put("RK_RA_1", ensureDouble(RK_RA_1));
            bodyConstants.put("LP_LK_1", ensureDouble(LP_LK_1));
            bodyConstants.put("RP_RK_1", ensureDouble(RP_RK_1));
            bodyConstants.put("LS_RS_2", ensureDouble(LS_RS_2));
            bodyConstants.put("LS_RS_3", ensureDouble(LS_RS_3));
            needWakeupCallBack = false;
            if (onWakeUpListener != null) {
                onWakeUpListener.onWakeUpSuccess();
            }
            if (mInfoListener != null) {
                mInfoListener.onConstantInfo(bodyConstants);
            }
            times++;
            return;
        }

        temps[0] += AngleCalculateHelper.calculateYdiff("OH_NK", points);
        temps[1] += AngleCalculateHelper.calculateYdiff("LK_LA", points);
        temps[2] += AngleCalculateHelper.calculateYdiff("RK_RA", points);
        temps[3] += AngleCalculateHelper.calculateYdiff("LP_LK", points);
        temps[4] += AngleCalculateHelper.calculateYdiff("RP_RK", points);
        temps[5] += AngleCalculateHelper.calculateXdiff("LS_RS", points);
        temps[6] += AngleCalculateHelper.calculateDistance("LS_RS", points);
        if (onWakeUpListener != null) {
            onWakeUpListener.onWakeUpProgress(times / (float)LIMIT_WAKEUP_CHECK_TIMES);
        }
        times++;
    }

    /**
     * Applied only to the map copies, so a NaN average is stored there as 0 while the matching
     * field keeps NaN.
     */
    private double ensureDouble(double value) {
        if (Double.isNaN(value)) {
            return 0;
        }
        return value;
    }


    /**
     * Converts each condition into absolute limits ax, a, b, by. Any missing piece reports an
     * empty condition to the info listener; an empty conditionType also clears conditions, so
     * later frames get RESULT_NO_CONDITOINS.
     */
    private void transConditions() {
        if (conditions == null || conditions.size() == 0) {
            if (mInfoListener != null) {
                mInfoListener.onCondition(null, null, 0, 0, 0, 0);
            }
            return;
        }
        if (bodyConstants == null || bodyConstants.size() == 0) {
            if (mInfoListener != null) {
                mInfoListener.onCondition(null, null, 0, 0, 0, 0);
            }
            return;
        }
        tranConditions = new double[conditions.size()][4];
        double ax, a, b, by;
        for (int i = 0; i < conditions.size(); i++) {
            StandardConditonsModel model = conditions.get(i);
            if (TextUtils.isEmpty(model.conditionType)) {
                conditions = null;
                tranConditions = null;
                if (mInfoListener != null) {
                    mInfoListener.onCondition(null, null, 0, 0, 0, 0);
                }
                return;
            }
            if ("0".equals(model.conditionType)) {
                a = Double.parseDouble(model.angleDifferenceLimit.standardAngleA);
                b = Double.parseDouble(model.angleDifferenceLimit.standardAngleB);
                if (!TextUtils.isEmpty(model.angleDifferenceLimit.errorAngleA2X)) {
                    ax = Double.parseDouble(model.angleDifferenceLimit.errorAngleA2X);
                } else {
                    // With no error limit, ax lies 180 degrees beyond a, on the side away from b,
                    // and by lies 180 beyond b; e.g. a 30 and b 90 give ax -150 and by 270.
                    ax = a < b ? a - 180 : a + 180;
                }
                if (!TextUtils.isEmpty(model.angleDifferenceLimit.errorAngleB2Y)) {
                    by = Double.parseDouble(model.angleDifferenceLimit.errorAngleB2Y);
                } else {
                    by = (a < b) ? b + 180 : b - 180;
                }
                // Only the first condition is reported, since it is the one processPoints tracks
                // on every frame.
                if (i == 0) {
                    if (mInfoListener != null) {
                        mInfoListener.onCondition(model.conditionType, model.angleDifferenceLimit.caculateUserAnglePoint, ax, a, b, by);
                    }
                }
            } else {
                // Coefficients are scaled by a calibrated body constant chosen by getConstansKey;
                // e.g. 0.5 and 1.5 with LK_LA_1 at -76.64 give a -38.32 and b -114.96, and because
                // a > b the defaults are ax 961.68 and by -1114.96.
                double stand = bodyConstants.get(getConstansKey(model.positionDifferenceLimit.relativeDistanceBodyPoint, model.conditionType));
                a = Double.parseDouble(model.positionDifferenceLimit.standardDistanceCoefficientA) * stand;
                b = Double.parseDouble(model.positionDifferenceLimit.standardDistanceCoefficientB) * stand;
                if (!TextUtils.isEmpty(model.positionDifferenceLimit.errorDistanceCoefficientA2X)) {
                    ax = Double.parseDouble(model.positionDifferenceLimit.errorDistanceCoefficientA2X)*stand;
                } else {
                    ax = a > b ? a + 1000 : a - 1000;
                }
                if (!TextUtils.isEmpty(model.positionDifferenceLimit.errorDistanceCoefficientB2Y)) {
                    by = Double.parseDouble(model.positionDifferenceLimit.errorDistanceCoefficientB2Y) * stand;
                } else {
                    by = (a > b) ? b - 1000 : b + 1000;
                }
                if (i == 0) {
                    if (mInfoListener != null) {
                        mInfoListener.onCondition(model.conditionType, model.positionDifferenceLimit.actualDistanseBodyPoint, ax, a, b, by);
                    }
                }
            }
            tranConditions[i][0] = ax;
            tranConditions[i][1] = a;
            tranConditions[i][2] = b;
            tranConditions[i][3] = by;
        }
        for (int j = 0; j < tranConditions.length; j++) {
            MLog.i(TAG, "区间为：condition[" + j + "]:ax=" + tranConditions[j][0]
                    + ",a=" + tranConditions[j][1] + ",b=" + tranConditions[j][2] + ",by=" + tranConditions[j][3]);
        }

    }

    /**
     * Assumes the body is on screen. The array is kept by reference in preFrame and pointFrames
     * and read later on the background thread.
     */
    public void onFrame(PointF[] points) {
        if (mProcessThreadHandler != null) {
            mProcessThreadHandler.post(()->processPointsLocked(points, true));
        }
    }


    public void onFrame(PointF[] points, boolean isBodyOnScreen) {
        MLog.d(TAG, "onFrame:isBodyOnScreen is :" + isBodyOnScreen);
        if (mProcessThreadHandler != null) {
            mProcessThreadHandler.post(()->processPointsLocked(points, isBodyOnScreen));
        }
    }

    /**
     * The read lock is held for the whole frame, so conditions cannot be replaced midway through
     * processing.
     */
    private void processPointsLocked(PointF[] points, boolean isBodyOnScreen) {
        mLock.readLock().lock();
        try {
            processPoints(points, isBodyOnScreen);
        } finally {
            mLock.readLock().unlock();
        }
    }


    /**
     * Called on every action-mode frame and whenever the wake-up pose is lost, so calibration
     * restarts from zero samples.
     */
    public void resetWakeupProgress() {
        times = 0;
        temps[0] = 0;
        temps[1] = 0;
        temps[2] = 0;
        temps[3] = 0;
        temps[4] = 0;
        temps[5] = 0;
        temps[6] = 0;
    }

    private void processWakeUpPoints(PointF[] points, boolean isBodyOnScreen) {
        MLog.d(TAG, "processWakeUpPoints--");
        if (!needWakeupCallBack) {
            return;
        }
        if (!isBodyOnScreen || points == null) {
            if (onWakeUpListener != null) {
                onWakeUpListener.onWakeUpNobody();
            }
            return;
        }

        // Calibration continues only while the pose holds; one frame out of pose throws away all
        // samples gathered so far.
        boolean isInWakeUpAction = checkWakeupAction(points);
        if (!isInWakeUpAction) {
            resetWakeupProgress();
            if (onWakeUpListener != null) {
                onWakeUpListener.onWakeUpActionError();
                onWakeUpListener.onWakeUpProgress(0);
            }
            return;
        }
        calConstants(points);
    }

    private void processPoints(PointF[] points, boolean isBodyOnScreen) {
        if (checkType == TYPE_WAKEUP_CHECK) {
            processWakeUpPoints(points, isBodyOnScreen);
            return;
        }
        // Keeps the wake-up sums at zero during action mode, so a later switch to wake-up starts a
        // fresh calibration.
        resetWakeupProgress();
        if (points == null) return;
        if (frameCount == 0 && preFrame == null) {
            preFrame = points;
        }
        frameCount++;
        // e.g. with preFrame taken at the first frame, the tenth frame is compared with it and
        // then becomes the new reference.
        if (frameCount >= frameInteval) {
            double distance = calIntevalDistance(preFrame, points);
            onDisResult(distance);
            preFrame = points;
            frameCount = 0;
        }
        // Only condition 0 drives the enter and exit tracking; the other conditions are checked
        // once, on the middle frame, in processFrames.
        byte result = calConditionResult(0, points);
        // b1 and b2 are left unchanged here, so the next valid frame is compared with the last
        // valid one.
        if (result == INVALID_VALUE) {
            //数据有问题，重新开始
            resetCheck();
            return;
        }
        b1 = b2;
        b2 = result;
        // e.g. b1 -2 then b2 -1 gives -1, an entry from the ax side; b1 0 then b2 2 gives 2, an
        // exit to the by side.
        byte checkResult = getFlagResult(b1, b2);
        switch (checkResult) {
            // The body has just entered the band: frames recorded earlier are dropped, and the
            // entry code becomes flagResults[0].
            case -2:
            case -1:
                resetCheck();
                flagResults.add(checkResult);
                inTime = System.currentTimeMillis();
                pointFrames.add(points);
                MLog.i(TAG, "onFrame:进入边界-------");
                break;
            case 0:
                // inTime is still 0 only if no event has happened yet, e.g. when the first frames
                // already fall inside the band.
                if (inTime == 0) {
                    inTime = System.currentTimeMillis();
                }
                long l = System.currentTimeMillis();
                // Staying inside the band for more than CHECK_TIME without leaving fails the sweep
                // and starts a new timing window.
                if (l - inTime > CHECK_TIME) {
                    resetCheck();
                    inTime = System.currentTimeMillis();
                    onResult(null, ResultCode.RESULT_NOT_IN_AREA);
                    MLog.i(TAG, "onFrame:超过时长-------");
                } else {
                    flagResults.add(checkResult);
                    pointFrames.add(points);
                    MLog.i(TAG, "onFrame:在区间内部-------");
                }
                break;
            case 1:
            case 2:
                inTime = System.currentTimeMillis();
                // The exit frame itself is not recorded. If flagResults began with 0 because no
                // entry was seen, the sum below cannot be 0 and no sweep is scored.
                if (flagResults.size() > LIMIT_FRAME_NUM) {
                    // A sweep counts when the exit is on the side of the entry: entry -1 (in from
                    // the ax side) with exit 1 (out to the ax side), or entry -2 with exit 2, sums to 0.
                    if ((checkResult + flagResults.get(0)) == 0) {
                        MLog.i(TAG, "onFrame:离开边界-------");
                        long a = System.currentTimeMillis();
                        processFrames();
                        MLog.i(TAG, "processFrames take time :" + (System.currentTimeMillis() - a) + "ms");
                    }
                }
                break;
            // 3 arrives when neither frame is in the band or when the value jumps straight from
            // one outer side to the other, e.g. -2 then 2; every such frame resets and reports
            // RESULT_NOT_IN_AREA.
            case 3:
                inTime = System.currentTimeMillis();
                resetCheck();
                MLog.i(TAG, "onFrame:超出误差边界-------");
                onResult(null, ResultCode.RESULT_NOT_IN_AREA);
                break;
        }

    }


    /**
     * Leaves b1, b2 and inTime alone, so the zone history and the timer carry over a reset.
     */
    private void resetCheck() {
        if (!flagResults.isEmpty()) {
            flagResults.clear();
        }
        if (!pointFrames.isEmpty()) {
            pointFrames.clear();
        }
    }

    //计算帧同位置上点的距离差值
    private double calIntevalDistance(PointF[] lastFrames, PointF[] nextFrame) {
        // Sums the movement of each keypoint between the two frames; nextFrame is indexed by the
        // positions of lastFrames, so both must use one keypoint layout.
        if (lastFrames == null || nextFrame == null
                || lastFrames.length == 0 || nextFrame.length == 0) {
            return 0;
        }
        double totalDis = 0;
        int invalidNum = 0;
        for (int i = 0; i < lastFrames.length; i++) {
            if ((lastFrames[i].x == 0 && lastFrames[i].y == 0) ||
                    nextFrame[i].x == 0 && nextFrame[i].y == 0) {
                invalidNum++;
            }
            // Points at (0,0) count as undetected; a fifth such point makes the whole result 0,
            // while up to four are still added to the sum.
            if (invalidNum > 4) {
                return 0;
            }
            double distance = AngleCalculateHelper.distance(lastFrames[i], nextFrame[i]);
            totalDis += distance;
        }
        MLog.d(TAG, "disScale = " + real_OH_NK / bodyConstants.get("OH_NK_1"));
        // OH_NK_1 is negative by default, hence the abs; e.g. a total of 130.72 with OH_NK_1 at
        // -65.36 gives 130.72 * 13 / -65.36 = -26, reported as 26.
        return Math.abs(totalDis * real_OH_NK / bodyConstants.get("OH_NK_1"));
    }

    /**
     * The wake-up pose: the LW_LEW_LS and RW_REW_RS angles must both lie strictly between 60 and
     * 130; an invalid angle on either side fails.
     */
    private boolean checkWakeupAction(PointF[] points) {
        double angleLeft = AngleCalculateHelper.calculateAngle("LW_LEW_LS", points);
        double angleRight = AngleCalculateHelper.calculateAngle("RW_REW_RS", points);
        MLog.d(TAG, "angleLeft = " + angleLeft + ",angleRight=" + angleRight);
        if (AngleCalculateHelper.isCalResultInvalid(angleLeft)) {
            return false;
        }
        if (AngleCalculateHelper.isCalResultInvalid(angleRight)) {
            return false;
        }
        return angleLeft > 60 && angleLeft < 130
                && angleRight > 60 && angleRight < 130;
    }

    /**
     * Joins the point names with "_" and appends the type, e.g. ["LK","LA"] with type "1" gives
     * "LK_LA_1". It falls back to "OH_NK_1" when the list is empty or the key is not in
     * bodyConstants.
     */
    private String getConstansKey(List<String> list, String conditionType) {
        if (list == null || list.size() == 0) {
            return "OH_NK_1";
        }
        StringBuilder builder = new StringBuilder();

        for (int s = 0; s < list.size(); s++) {
            builder.append(list.get(s));
            if (s != list.size() - 1) {
                builder.append("_");
            }
        }
        builder.append("_");
        builder.append(conditionType);
        if (!bodyConstants.containsKey(builder.toString())) {
            return "OH_NK_1";
        }
        MLog.i(TAG, "getConstansKey:" + builder.toString());
        return builder.toString();
    }

    /**
     * Evaluates conditions in order and reports the first one that fails, so at most one result is
     * sent per sweep.
     */
    private void processFrames() {
        if (pointFrames == null || pointFrames.size() <= 0 || conditions == null || conditions.size() <= 0) {
            onResult(null, ResultCode.RESULT_NOT_IN_AREA);
            MLog.i(TAG, "onFrame:processFrames——————————>index = 0,result=-2");
            return;
        }
        // Uses the middle recorded frame, e.g. index 3 of 7 frames or index 3 of 6.
        int pos = pointFrames.size() / 2;
        PointF[] total = pointFrames.get(pos);
        total = total.clone();
        byte result;
        for (int i = 0; i < conditions.size(); i++) {
            result = calConditionResult(i, total);
            if (result != ResultCode.RESULT_OK) {
                if (result == ResultCode.RESULT_A_AX) {
                    onResult(conditions.get(i), ResultCode.RESULT_A_AX);
                } else if (result == ResultCode.RESULT_B_BY) {
                    onResult(conditions.get(i), ResultCode.RESULT_B_BY);
                } else {
                    // Any other code, including INVALID_VALUE after calConditionResult has already
                    // reported RESULT_CAL_ERROR, is reported as RESULT_NOT_IN_AREA.
                    onResult(conditions.get(i), ResultCode.RESULT_NOT_IN_AREA);
                }
                MLog.i(TAG, "onFrame:processFrames——————————>index = " + i + ",result=" + result);
                return;
            }
        }
        // Every condition passed; the report carries condition 0.
        onResult(conditions.get(0), ResultCode.RESULT_OK);
        MLog.i(TAG, "onFrame:processFrames——————————>index = 0,result=0");
    }

    private void onResult(StandardConditonsModel conditonsModel, byte result) {
        if (mListener != null) {
            mListener.onResult(conditonsModel, result);
        }
    }

    private void onDisResult(double result) {
        if (onDistancelistener != null) {
            onDistancelistener.onDistance(result);
        }
    }


    /**
     * Measures condition index on the frame and maps it to a zone using the precomputed
     * tranConditions row. Each failure path also sends a result to the listener, so while no
     * conditions are set every frame reports RESULT_NO_CONDITOINS.
     */
    public byte calConditionResult(int index, PointF[] points) {
        if (conditions == null || conditions.size() == 0) {
            onResult(null, ResultCode.RESULT_NO_CONDITOINS);
            return INVALID_VALUE;
        }

        if (tranConditions == null || tranConditions.length == 0) {
            onResult(null, ResultCode.RESULT_NO_CONDITOINS);
            return INVALID_VALUE;
        }

        String conditionType = conditions.get(index).conditionType;
        if (TextUtils.isEmpty(conditionType)) {
            onResult(null, ResultCode.RESULT_NO_CONDITOINS);
            return INVALID_VALUE;
        }

        if ("0".equals(conditions.get(index).conditionType)) {
            double cal = AngleCalculateHelper.calculateAngle(conditions.get(index).angleDifferenceLimit.caculateUserAnglePoint, points);
            MLog.i(TAG, "onFrame:" + conditions.get(index).angleDifferenceLimit.caculateUserAnglePoint.get(0) + "_"
                    + conditions.get(index).angleDifferenceLimit.caculateUserAnglePoint.get(1) + "_"
                    + conditions.get(index).angleDifferenceLimit.caculateUserAnglePoint.get(2) + ",angle=" + cal);
            if (mInfoListener != null) {
                mInfoListener.onCalInfo(cal);
            }
            if (AngleCalculateHelper.isCalResultInvalid(cal)) {
                onResult(null, ResultCode.RESULT_CAL_ERROR);
                return INVALID_VALUE;
            }
            double[] calValues = tranConditions[index];
            return calResult(cal, calValues);
        } else {
            double cal;
            // Type 1 uses the y difference and type 2 the x difference of the point pair; type 3
            // and any other type use the distance, matching the _1, _2 and _3 constant suffixes.
            switch (conditions.get(index).conditionType) {
                case "1":
                    cal = AngleCalculateHelper.calculateYdiff(conditions.get(index).positionDifferenceLimit.actualDistanseBodyPoint,
                            points);
                    break;
                case "2":
                    cal = AngleCalculateHelper.calculateXdiff(conditions.get(index).positionDifferenceLimit.actualDistanseBodyPoint,
                            points);
                    break;
                case "3":
                default:
                    cal = AngleCalculateHelper.calculateDistance(conditions.get(index).positionDifferenceLimit.actualDistanseBodyPoint,
                            points);
                    break;
            }
            MLog.i(TAG, "onFrame:" + conditions.get(index).positionDifferenceLimit.actualDistanseBodyPoint.get(0) + "_"
                    + conditions.get(index).positionDifferenceLimit.actualDistanseBodyPoint.get(1) + ",distance=" + cal);
            if (mInfoListener != null) {
                mInfoListener.onCalInfo(cal);
            }
            if (AngleCalculateHelper.isCalResultInvalid(cal)) {
                onResult(null, ResultCode.RESULT_CAL_ERROR);
                return INVALID_VALUE;
            }
            double[] calValues = tranConditions[index];
            return calResult(cal, calValues);
        }
    }


    /**
     * Works without tranConditions or calibration: limits are computed on every call, and for
     * position types the reference length is measured from the same frame.
     */
    public byte calConditionResult(StandardConditonsModel model, PointF[] points) {
        double a, b, ax, by;
        if ("0".equals(model.conditionType)) {
            a = Double.parseDouble(model.angleDifferenceLimit.standardAngleA);
            b = Double.parseDouble(model.angleDifferenceLimit.standardAngleB);
            if (!TextUtils.isEmpty(model.angleDifferenceLimit.errorAngleA2X)) {
                ax = Double.parseDouble(model.angleDifferenceLimit.errorAngleA2X);
            } else {
                ax = a < b ? a - 180 : a + 180;
            }
            if (!TextUtils.isEmpty(model.angleDifferenceLimit.errorAngleB2Y)) {
                by = Double.parseDouble(model.angleDifferenceLimit.errorAngleB2Y);
            } else {
                by = (a < b) ? b + 180 : b - 180;
            }
            double cal = AngleCalculateHelper.calculateAngle(model.angleDifferenceLimit.caculateUserAnglePoint, points);
            if (AngleCalculateHelper.isCalResultInvalid(cal)) {
                return 3;
            }
            return calResult(cal, ax, a, b, by);
        } else {
            // For any non-angle type both values are negated y differences, whatever the
            // conditionType, and neither the reference nor the coefficients come from
            // bodyConstants.
            double standar = -AngleCalculateHelper.calculateYdiff(model.positionDifferenceLimit.relativeDistanceBodyPoint, points);
            MLog.i(TAG, "SS=" + standar);
            double cal = -AngleCalculateHelper.calculateYdiff(model.positionDifferenceLimit.actualDistanseBodyPoint, points);
            a = Double.parseDouble(model.positionDifferenceLimit.standardDistanceCoefficientA) * standar;
            b = Double.parseDouble(model.positionDifferenceLimit.standardDistanceCoefficientB) * standar;
            if (!TextUtils.isEmpty(model.positionDifferenceLimit.errorDistanceCoefficientA2X)) {
                ax = Double.parseDouble(model.positionDifferenceLimit.errorDistanceCoefficientA2X) * standar;
            } else {
                ax = a > b ? a + 1000 : a - 1000;
            }
            if (!TextUtils.isEmpty(model.positionDifferenceLimit.errorDistanceCoefficientB2Y)) {
                by = Double.parseDouble(model.positionDifferenceLimit.errorDistanceCoefficientB2Y) * standar;
            } else {
                by = (a > b) ? b - 1000 : b + 1000;
            }
            if (AngleCalculateHelper.isCalResultInvalid(cal)) {
                return 3;
            }
            return calResult(cal, ax, a, b, by);
        }
    }


    /**
     * ds is one tranConditions row: ax, a, b, by.
     */
    private byte calResult(double cal, double[] ds) {
        return calResult(cal, ds[0], ds[1], ds[2], ds[3]);
    }


    /**
     * Maps the previous and current zones to a move: -1 entered from the ax side, -2 entered from
     * the by side, 1 left to the ax side, 2 left to the by side, 0 stayed inside, 3 anything else.
     */
    private byte getFlagResult(byte prevResult, byte lastResult) {
        if (in_ax(prevResult, lastResult))
            return ResultCode.RESULT_A_AX;
        if (in_by(prevResult, lastResult))
            return ResultCode.RESULT_NOT_IN_AREA;
        if (out_ax(prevResult, lastResult))
            return ResultCode.RESULT_B_BY;
        if (out_by(prevResult, lastResult))
            return 2;
        if (between_ax_by(prevResult, lastResult))
            return ResultCode.RESULT_OK;
        return INVALID_VALUE;
    }

    /**
     * Zones -1, 0 and 1 all count as inside here, so moving between the inner error margins and
     * the band is not an entry or exit.
     */
    private boolean between_ax_by(byte prevResult, byte lastResult) {
        return (prevResult == ResultCode.RESULT_A_AX || prevResult == ResultCode.RESULT_OK || prevResult == ResultCode.RESULT_B_BY) &&
                (lastResult == ResultCode.RESULT_A_AX || lastResult == ResultCode.RESULT_OK || lastResult == ResultCode.RESULT_B_BY);
    }

    /**
     * Works in either direction: when b > a the zones are taken in ascending order, otherwise in
     * descending order. e.g. ax -150, a 30, b 90, by 270 give 0 for 50, 1 for 100, 2 for 300 and
     * -2 for -160; a value equal to a limit falls in the next zone toward by.
     */
    private byte calResult(double calValue, double ax, double a, double b, double by) {
        boolean aLessB = b > a;
        if (aLessB) {
            if (calValue < ax) {
                return ResultCode.RESULT_NOT_IN_AREA;
            }
            if (calValue < a) {
                return ResultCode.RESULT_A_AX;
            }
            if (calValue < b) {
                return ResultCode.RESULT_OK;
            }
            if (calValue < by) {
                return ResultCode.RESULT_B_BY;
            }
            return 2;
        } else {
            if (calValue > ax) {
                return ResultCode.RESULT_NOT_IN_AREA;
            }
            if (calValue > a) {
                return ResultCode.RESULT_A_AX;
            }
            if (calValue > b) {
                return ResultCode.RESULT_OK;
            }
            if (calValue > by) {
                return ResultCode.RESULT_B_BY;
            }
            return 2;
        }
    }

    /**
     * The in_ and out_ tests pair an outer zone (-2 or 2) with any of the inner zones -1, 0 and 1,
     * on the previous frame for entries and on the current frame for exits.
     */
    private boolean in_ax(byte prevResult, byte lastResult) {
        return (prevResult == ResultCode.RESULT_NOT_IN_AREA) &&
                (lastResult == ResultCode.RESULT_A_AX || lastResult == ResultCode.RESULT_OK || lastResult == ResultCode.RESULT_B_BY);
    }

    private boolean in_by(byte prevResult, byte lastResult) {
        return (prevResult == 2) &&
                (lastResult == ResultCode.RESULT_A_AX || lastResult == ResultCode.RESULT_OK || lastResult == ResultCode.RESULT_B_BY);
    }

    private boolean out_ax(byte prevResult, byte lastResult) {
        return (lastResult == ResultCode.RESULT_NOT_IN_AREA) &&
                (prevResult == ResultCode.RESULT_A_AX || prevResult == ResultCode.RESULT_OK || prevResult == ResultCode.RESULT_B_BY);
    }

    private boolean out_by(byte prevResult, byte lastResult) {
        return (lastResult == 2) &&
                (prevResult == ResultCode.RESULT_A_AX || prevResult == ResultCode.RESULT_OK || prevResult == ResultCode.RESULT_B_BY);
    }


    /**
     * onResult receives a ResultCode value together with the condition involved, or null when no
     * condition applies.
     */
    public interface OnGainResultListener {
        void onResult(StandardConditonsModel model, byte result);
        void onWakeUpProcess(float process);
    }


    /**
     * Drops frames still waiting in the queue and lets the thread finish the one in progress;
     * frames posted after this are not processed.
     */
    public void destroy() {
        if (mProcessThreadHandler != null) {
            mProcessThreadHandler.removeCallbacksAndMessages(null);
        }
        if (mBgThread != null) {
            mBgThread.quitSafely();
        }
    }
}
