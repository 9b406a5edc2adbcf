/*
 * Turns streams of body keypoint frames into pose feedback, doing all frame work on a private
 * background HandlerThread that onFrame posts to. In wake-up mode it waits for both arms to be
 * held at a mid-range angle, averages seven body measurements over 20 consecutive qualifying
 * frames, and stores them in bodyConstants. In action mode it reports how far the body moved
 * across each 10-frame window. While checking is enabled it also classifies each frame against the
 * first condition's interval [ax, a, b, by], which transConditions precomputes after scaling
 * distance limits by bodyConstants. Calibrate before calling setActionCheckConditions, because
 * finishing a calibration does not rebuild existing intervals.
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

/**
 * 计算帧的工具类
 */
public class JWCalFrameDelegate {
    public static String TAG = "TCCalFrameDelegate";
    /**
     * Selects the branch that processPoints takes; a wake-up check also needs startWakeupCheck to
     * be in effect.
     */
    public static final int TYPE_ACTION_CHECK = 0;
    public static final int TYPE_WAKEUP_CHECK = 1;
    /**
     * Returned when a frame cannot be judged (no conditions, no intervals, or an invalid
     * measurement); it is distinct from every value calResult produces (-2 to 2).
     */
    private static final byte INVALID_VALUE = 3;
    /**
     * Number of accumulated frames before calConstants averages; reaching it takes 20 consecutive
     * qualifying frames, since any failing frame resets the count.
     */
    private static final int LIMIT_WAKEUP_CHECK_TIMES = 20;

    public List<StandardConditonsModel> conditions;
    /**
     * One row per condition holding {ax, a, b, by}, built by transConditions and read by
     * calConditionResult(int, ...).
     */
    public double[][] tranConditions;
    /**
     * These seven averages start at 1 and are overwritten once a calibration completes; indexes 0
     * to 6 of temps feed them in declaration order.
     */
    public double OH_NK_1 = 1d;
    public double LK_LA_1 = 1d;
    public double RK_RA_1 = 1d;
    public double LP_LK_1 = 1d;
    public double RP_RK_1 = 1d;
    public double LS_RS_2 = 1d;
    public double LS_RS_3 = 1d;
    /**
     * Running sums for the calibration in progress, cleared whenever a frame fails the wake-up
     * pose.
     */
    public double[] temps = new double[7];
    /**
     * Counts accumulated calibration frames; it passes 20 only after averaging, and from then on
     * calConstants ignores frames until a reset.
     */
    public int times=0;
    /**
     * The frame at the start of the current 10-frame movement window.
     */
    private PointF[] preFrame;
    private OnGainResultListener mListener;
    private OnInfoListener mInfoListener;
    private int frameInteval = 10;
    private int frameCount;
    private double disScale = 1;
    /**
     * Numerator of the calibration scale in calIntevalDistance, divided by the calibrated OH_NK_1.
     */
    private double real_OH_NK = 13;
    /**
     * Latched classification for the current check window; -2 means nothing has been latched since
     * setCanCheck(true).
     */
    private byte lastActionResult= -2;
    /**
     * Volatile because setCanCheck runs on the caller's thread while processPoints reads the flag
     * on the background thread.
     */
    private volatile boolean canCheck;
    /**
     * Only the write lock is ever taken, inside setActionCheckConditions.
     */
    private ReadWriteLock mLock = new ReentrantReadWriteLock();
    private boolean hasDesdroy = false;
    private boolean needWakeupCheck = false;
    /**
     * Keyed by measurement name plus suffix; getConstansKey builds lookups against these keys.
     */
    private HashMap<String,Double> bodyConstants = new HashMap<>();
    private int checkType =TYPE_WAKEUP_CHECK;
    private HandlerThread mBgThread;
    /**
     * Per instance, so each instance posts to and clears only its own thread's queue.
     */
    private Handler mProcessThreadHandler;

    /**
     * Seeds every constant with 1 so distance conditions are scaled by 1 until a calibration
     * finishes, and starts this instance's own thread, which only destroy stops.
     */
    public JWCalFrameDelegate() {
        bodyConstants.put("OH_NK_1",1d);
        bodyConstants.put("LK_LA_1",1d);
        bodyConstants.put("RK_RA_1",1d);
        bodyConstants.put("LP_LK_1",1d);
        bodyConstants.put("RP_RK_1",1d);
        bodyConstants.put("LS_RS_2",1d);
        bodyConstants.put("LS_RS_3",1d);
        mBgThread = new HandlerThread("BgProcessPoint");
        mBgThread.start();
        mProcessThreadHandler = new Handler(mBgThread.getLooper());
    }

    /**
     * Also clears any calibration in progress; the movement window (frameCount, preFrame) is left
     * as it is.
     */
    public void setCheckType(int type){
        checkType = type;
        times=0;
        Arrays.fill(temps,0);
    }

    /**
     * Has an effect only while checkType is TYPE_WAKEUP_CHECK; during that time processPoints
     * skips all action processing.
     */
    public void startWakeupCheck(){
        needWakeupCheck = true;
    }

    public void stopWakeupCheck(){
        needWakeupCheck = false;
    }

    /**
     * Builds the intervals on a ThreadManager thread. If a number fails to parse, the exception is
     * caught and printed, leaving conditions set and tranConditions holding only the rows filled
     * before the failure.
     */
    public void setActionCheckConditions(final List<StandardConditonsModel> cs){
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                mLock.writeLock().lock();
                try {
                    conditions=cs;
                    transConditions();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    mLock.writeLock().unlock();
                }
            }
        });

    }

    public void setGainResultListener(OnGainResultListener listener){
        mListener = listener;
    }

    public void setInfoListener(OnInfoListener listener){
        mInfoListener = listener;
    }

    /**
     * Calls with times 0 to 19 add one frame and report progress times/20, reaching 0.95 at most.
     * The call with times 20 divides each sum by 20, replaces NaN with 0, reports 1 and sends the
     * map, then moves times to 21.
     */
    private void calConstants(PointF[] points){
        MLog.d(TAG,"Constants--->times="+times);
        if(times>LIMIT_WAKEUP_CHECK_TIMES){
            return;
        }else if(times==LIMIT_WAKEUP_CHECK_TIMES){
            OH_NK_1 = temps[0]/times;
            LK_LA_1 = temps[1]/times;
            RK_RA_1 = temps[2]/times;
            LP_LK_1 = temps[3]/times;
            RP_RK_1 = temps[4]/times;
            LS_RS_2 = temps[5]/times;
            LS_RS_3 = temps[6]/times;
            MLog.d(TAG,"Constants--->OH_NK_1="+OH_NK_1);
            MLog.d(TAG,"Constants--->LK_LA_1="+LK_LA_1);
            MLog.d(TAG,"Constants--->RK_RA_1="+RK_RA_1);
            MLog.d(TAG,"Constants--->LP_LK_1="+LP_LK_1);
            MLog.d(TAG,"Constants--->RP_RK_1="+RP_RK_1);
            MLog.d(TAG,"Constants--->LS_RS_2="+LS_RS_2);
            MLog.d(TAG,"Constants--->LS_RS_3="+LS_RS_3);

            bodyConstants.put("OH_NK_1",ensureDouble(OH_NK_1));
            bodyConstants.put("LK_LA_1",ensureDouble(LK_LA_1));
            bodyConstants.put("RK_RA_1",ensureDouble(RK_RA_1));
            bodyConstants.put("LP_LK_1",ensureDouble(LP_LK_1));
            bodyConstants.put("RP_RK_1",ensureDouble(RP_RK_1));
            bodyConstants.put("LS_RS_2",ensureDouble(LS_RS_2));
            bodyConstants.put("LS_RS_3",ensureDouble(LS_RS_3));
            if(mListener!=null){
                mListener.onWakeUpProcess(1f);
            }
            if(mInfoListener!=null){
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
        if(mListener!=null){
            mListener.onWakeUpProcess((float) times/LIMIT_WAKEUP_CHECK_TIMES);
        }
        times++;
    }

    /**
     * Only NaN is replaced; infinities pass through unchanged.
     */
    private double ensureDouble(double sc){
        if(Double.isNaN(sc)){
            return 0;
        }
        return sc;
    }

    /**
     * On null or empty input it reports an empty condition and returns without touching
     * tranConditions. An empty conditionType at any index clears both fields, even after index 0
     * has already been reported.
     */
    private void transConditions() {
        if(conditions==null||conditions.size()==0||bodyConstants==null||bodyConstants.size()==0){
            if(mInfoListener!=null){
                mInfoListener.onCondition(null,null,0,0,0,0);
            }
            return;
        }
        tranConditions = new double[conditions.size()][4];
        double a;
        double b;
        double ax;
        double by;
        for(int i = 0;i<conditions.size();i++){
            StandardConditonsModel m = conditions.get(i);
            if(TextUtils.isEmpty(m.conditionType)){
                conditions=null;
                tranConditions = null;
                if(mInfoListener!=null){
                    mInfoListener.onCondition(null,null,0,0,0,0);
                }
                return;
            }
            // When an angle limit is missing, it defaults to 180 degrees beyond its bound, away
            // from the OK band. With a=30 and b=90, this gives ax=-150 and by=270.
            if("0".equals(m.conditionType)){
                a = Double.parseDouble(m.angleDifferenceLimit.standardAngleA);
                b = Double.parseDouble(m.angleDifferenceLimit.standardAngleB);
                if (!TextUtils.isEmpty(m.angleDifferenceLimit.errorAngleA2X)){
                    ax = Double.parseDouble(m.angleDifferenceLimit.errorAngleA2X);
                }else {
                    if(a<b){
                        ax=a-180;
                    }else{
                        ax=a+180;
                    }
                }
                if (!TextUtils.isEmpty(m.angleDifferenceLimit.errorAngleB2Y)){
                    by = Double.parseDouble(m.angleDifferenceLimit.errorAngleB2Y);
                }else {
                    if(a<b){
                        by=b+180;
                    }else{
                        by=b-180;
                    }
                }
                // Only the first condition is reported, matching the only position that
                // processPoints evaluates.
                if(i==0&&mInfoListener!=null){
                    mInfoListener.onCondition(m.conditionType,m.angleDifferenceLimit.caculateUserAnglePoint,ax,a,b,by);
                }
            }else {
                // The factor comes from the measurement names joined with "_" plus the type.
                // ["LS","RS"] with type "2" gives LS_RS_2; an unknown key falls back to OH_NK_1,
                // so get never returns null. With c=2, A=0.5 and B=1.5, a=1, b=3, ax=-999 and
                // by=1003.
                double c = bodyConstants.get(getConstansKey(m.positionDifferenceLimit.relativeDistanceBodyPoint,m.conditionType));
                a = Double.parseDouble(m.positionDifferenceLimit.standardDistanceCoefficientA)*c;
                b = Double.parseDouble(m.positionDifferenceLimit.standardDistanceCoefficientB)*c;
                if(!TextUtils.isEmpty(m.positionDifferenceLimit.errorDistanceCoefficientA2X)){
                    ax=Double.parseDouble(m.positionDifferenceLimit.errorDistanceCoefficientA2X)*c;
                }else {
                    if(a>b){
                        ax = a+1000;
                    }else{
                        ax = a-1000;
                    }
                }
                if(!TextUtils.isEmpty(m.positionDifferenceLimit.errorDistanceCoefficientB2Y)){
                    by=Double.parseDouble(m.positionDifferenceLimit.errorDistanceCoefficientB2Y)*c;
                }else {
                    if(a>b){
                        by=b-1000;
                    }else {
                        by = b+1000;
                    }
                }
                if(i==0&&mInfoListener!=null){
                    mInfoListener.onCondition(m.conditionType,m.positionDifferenceLimit.actualDistanseBodyPoint,ax,a,b,by);
                }
            }
            tranConditions[i][0] = ax;
            tranConditions[i][1] = a;
            tranConditions[i][2] = b;
            tranConditions[i][3] = by;
        }
        for(int i=0;i<tranConditions.length;i++){
            MLog.i(TAG,"区间为："+"condition["+i+"]:"+"ax="+tranConditions[i][0]+",a="+tranConditions[i][1]+",b="+tranConditions[i][2]+",by="+tranConditions[i][3]);
        }
    }

    /**
     * Frames arriving after destroy are dropped; all others are handled in order on the background
     * thread.
     */
    public void onFrame(final PointF[] points,final boolean isInDistance){
        if(hasDesdroy){
            return;
        }
        if(mProcessThreadHandler!=null){
            mProcessThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    processPoints(points,isInDistance);
                }
            });
        }
    }

    /**
     * Runs on the background thread, so the listener callbacks made here arrive on that thread.
     */
    private void processPoints(PointF[] points,final boolean isInDistance){
        if(points==null){
            return;
        }
        // A wake-up frame that is out of distance or out of pose restarts the calibration and
        // reports progress 0. This also applies after a completed calibration, which then runs
        // again.
        if(checkType==TYPE_WAKEUP_CHECK&&needWakeupCheck){
            if(isInDistance&&checkWakeupAction(points)){
                calConstants(points);
            }else{
                times = 0;
                temps[0]=0;
                temps[1]=0;
                temps[2]=0;
                temps[3]=0;
                temps[4]=0;
                temps[5]=0;
                temps[6]=0;
                if(mListener!=null){
                    mListener.onWakeUpProcess(0);
                }
            }
            return;
        }else if(!isInDistance){
            return;
        }

        // The first frame becomes preFrame and each frame increments frameCount. Frame 10 is
        // compared with frame 1, frame 20 with frame 10, and so on, because each window's end
        // becomes the next window's start.
        if(checkType==TYPE_ACTION_CHECK){
            if(frameCount==0&&preFrame==null){
                preFrame = points;
            }
            frameCount++;
            if(frameCount>=10){
                double scale = calIntevalDistance(preFrame,points);
                // Distance is reported only while conditions is set and non-empty.
                List<StandardConditonsModel> cs = conditions;
                if(cs!=null&&cs.size()>0){
                    onDisResult(cs.get(0),scale);
                }
                preFrame = points;
                frameCount=0;
            }
            if(!canCheck){
                return;
            }
            // A 0 always latches, while -1 or 1 latches only if no 0 has been seen. The sequence
            // -1, 0, 1 therefore ends at 0. Values -2, 2 and 3 never replace the latch.
            byte pre = calConditionResult(0,points);
            if(pre==0){
                lastActionResult = pre;
            }else if(((pre==-1)||(pre==1))&&(lastActionResult!=0)){
                lastActionResult = pre;
            }
        }
    }

    /**
     * Acts only on a change. Enabling clears the latch; disabling sends the latched value with the
     * first condition, or with null if there are no conditions.
     */
    public void setCanCheck(boolean check){
        if(canCheck==check){
            return;
        }
        canCheck = check;
        if(check){
            lastActionResult = -2;
        }else {
            List<StandardConditonsModel> cs = conditions;
            onResult(cs!=null&&cs.size()>0?cs.get(0):null,lastActionResult);
        }
    }

    /**
     * Sums the per-point displacement, giving up with 0 once more than four points sit at (0,0) in
     * either frame. It indexes frame by preFrame's length, so both frames must be the same size.
     * For example, a sum of 50 with OH_NK_1=100 gives 50*13/100=6.5.
     */
    private double calIntevalDistance(PointF[] preFrame,PointF[] frame){
        if(preFrame==null||frame==null||preFrame.length==0||frame.length==0){
            return 0;
        }
        double sum = 0;
        int count = 0;
        for(int i=0;i<preFrame.length;i++){
            if((preFrame[i].x==0&&preFrame[i].y==0)||(frame[i].x==0&&frame[i].y==0)){
                count++;
            }
            if(count>4){
                return 0;
            }
            sum += AngleCalculateHelper.distance(preFrame[i],frame[i]);
        }
        MLog.d(TAG,"disScale = "+(real_OH_NK/bodyConstants.get("OH_NK_1")));

        //进行距离校准
        return Math.abs(sum*real_OH_NK/bodyConstants.get("OH_NK_1"));
    }

    /**
     * Both angles must lie strictly between 60 and 140: 90 and 100 pass, while 140 fails. An
     * invalid angle on either side fails the check.
     */
    private boolean checkWakeupAction(PointF[] points){
        double angleLeft = AngleCalculateHelper.calculateAngle("LW_LEW_LS",points);
        double angleRight = AngleCalculateHelper.calculateAngle("RW_REW_RS",points);
        MLog.d(TAG,"angleLeft = "+angleLeft+",angleRight="+angleRight);
        if(AngleCalculateHelper.isCalResultInvalid(angleLeft)){
            return false;
        }
        if(AngleCalculateHelper.isCalResultInvalid(angleRight)){
            return false;
        }
        if(angleLeft>60&&angleLeft<140){
            if(angleRight>60&&angleRight<140){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a key only if bodyConstants contains it; otherwise it returns OH_NK_1, which the
     * constructor always seeds.
     */
    private String getConstansKey(List<String> points,String type){
        if(points==null||points.size()==0){
            return "OH_NK_1";
        }
        StringBuilder builder = new StringBuilder();
        for(int i = 0;i<points.size();i++){
            builder.append(points.get(i));
            if(i!=points.size()-1){
                builder.append("_");
            }
        }
        builder.append("_");
        builder.append(type);
        if(!bodyConstants.containsKey(builder.toString())){
            return "OH_NK_1";
        }
        MLog.i(TAG,"getConstansKey:"+builder.toString());

        return builder.toString();
    }
    private void onResult(StandardConditonsModel conditionModel,byte result){
        if(mListener!=null){
            mListener.onResult(conditionModel,result);
        }
    }

    private void onDisResult(StandardConditonsModel conditionModel,double distance){
        if(mListener!=null){
            mListener.onResult(conditionModel,distance);
        }
    }

    /**
     * Uses the precomputed row for position, which must be a valid index into both lists. The log
     * line reads three point names for angles and two for distances, so shorter lists throw. The
     * raw value goes to onCalInfo before the validity check.
     */
    public byte calConditionResult(int position,PointF[] points){
        if(conditions==null||conditions.size()==0){
            MLog.i(TAG,"onFrame:"+"conditions is null");
            return INVALID_VALUE;
        }
        if(tranConditions==null||tranConditions.length==0){
            MLog.i(TAG,"onFrame:"+"tranConditions is null");
            return INVALID_VALUE;
        }
        if(TextUtils.isEmpty(conditions.get(position).conditionType)){
            MLog.i(TAG,"onFrame:"+"conditionType is null");
            return INVALID_VALUE;
        }
        if("0".equals(conditions.get(position).conditionType)){
            double a = AngleCalculateHelper.calculateAngle(conditions.get(position).angleDifferenceLimit.caculateUserAnglePoint,points);
            MLog.i(TAG,"onFrame:" +conditions.get(position).angleDifferenceLimit.caculateUserAnglePoint.get(0)+"_"+conditions.get(position).angleDifferenceLimit.caculateUserAnglePoint.get(1)+"_"+conditions.get(position).angleDifferenceLimit.caculateUserAnglePoint.get(2)+",angle="+a);

            if(mInfoListener!=null){
                mInfoListener.onCalInfo(a);
            }
            if(AngleCalculateHelper.isCalResultInvalid(a)){
                return  INVALID_VALUE;
            }
            return calResult(a,tranConditions[position]);
        }else {
            double distance;
            // Type 1 measures a vertical difference and type 2 a horizontal one; 3 and any other
            // value use the straight-line distance.
            switch (conditions.get(position).conditionType){
                case "1":
                    distance = AngleCalculateHelper.calculateYdiff(conditions.get(position).positionDifferenceLimit.actualDistanseBodyPoint,points);
                    break;
                case "2":
                    distance = AngleCalculateHelper.calculateXdiff(conditions.get(position).positionDifferenceLimit.actualDistanseBodyPoint,points);
                    break;
                case "3":
                    distance = AngleCalculateHelper.calculateDistance(conditions.get(position).positionDifferenceLimit.actualDistanseBodyPoint,points);
                    break;
                default:
                    distance = AngleCalculateHelper.calculateDistance(conditions.get(position).positionDifferenceLimit.actualDistanseBodyPoint,points);
                    break;
            }

            MLog.i(TAG,"onFrame:" +conditions.get(position).positionDifferenceLimit.actualDistanseBodyPoint.get(0)+"_"+conditions.get(position).positionDifferenceLimit.actualDistanseBodyPoint.get(1)+",distance="+distance);
            if(mInfoListener!=null){
                mInfoListener.onCalInfo(distance);
            }
            if(AngleCalculateHelper.isCalResultInvalid(distance)){
                return  INVALID_VALUE;
            }
            return calResult(distance,tranConditions[position]);
        }
    }

    /**
     * Evaluates a single model directly, with no stored intervals or body constants. Distance
     * types always use negated vertical differences: limits scale by ss, so ss=50 with A=0.8 and
     * B=1.2 gives a=40, b=60, ax=-960 and by=1060. Only c is checked for validity.
     */
    public byte calConditionResult(StandardConditonsModel conditonsModel,PointF[] points) {
        if("0".equals(conditonsModel.conditionType)){
            double a = Double.parseDouble(conditonsModel.angleDifferenceLimit.standardAngleA);
            double b = Double.parseDouble(conditonsModel.angleDifferenceLimit.standardAngleB);
            double ax;
            double by;
            if (!TextUtils.isEmpty(conditonsModel.angleDifferenceLimit.errorAngleA2X)){
                ax = Double.parseDouble(conditonsModel.angleDifferenceLimit.errorAngleA2X);
            }else {
                if(a<b){
                    ax=a-180;
                }else{
                    ax=a+180;
                }
            }
            if (!TextUtils.isEmpty(conditonsModel.angleDifferenceLimit.errorAngleB2Y)){
                by = Double.parseDouble(conditonsModel.angleDifferenceLimit.errorAngleB2Y);
            }else {
                if(a<b){
                    by=b+180;
                }else{
                    by=b-180;
                }
            }
            double angle = AngleCalculateHelper.calculateAngle(conditonsModel.angleDifferenceLimit.caculateUserAnglePoint,points);
            if(AngleCalculateHelper.isCalResultInvalid(angle)){
                return  INVALID_VALUE;
            }
            return calResult(angle,ax,a,b,by);
        }else {
            double ss = -AngleCalculateHelper.calculateYdiff(conditonsModel.positionDifferenceLimit.relativeDistanceBodyPoint,points);
            MLog.i(TAG,"SS="+ss);
            double c = -AngleCalculateHelper.calculateYdiff(conditonsModel.positionDifferenceLimit.actualDistanseBodyPoint,points);
            double a = Double.parseDouble(conditonsModel.positionDifferenceLimit.standardDistanceCoefficientA)*ss;
            double b = Double.parseDouble(conditonsModel.positionDifferenceLimit.standardDistanceCoefficientB)*ss;
            double ax;
            double by;
            if(!TextUtils.isEmpty(conditonsModel.positionDifferenceLimit.errorDistanceCoefficientA2X)){
                ax=Double.parseDouble(conditonsModel.positionDifferenceLimit.errorDistanceCoefficientA2X)*ss;
            }else {
                if(a>b){
                    ax = a+1000;
                }else{
                    ax = a-1000;
                }
            }
            if(!TextUtils.isEmpty(conditonsModel.positionDifferenceLimit.errorDistanceCoefficientB2Y)){
                by=Double.parseDouble(conditonsModel.positionDifferenceLimit.errorDistanceCoefficientB2Y)*ss;
            }else {
                if(a>b){
                    by=b-1000;
                }else {
                    by = b+1000;
                }
            }
            if(AngleCalculateHelper.isCalResultInvalid(c)){
                return  INVALID_VALUE;
            }
            return calResult(c,ax,a,b,by);
        }
    }

    /**
     * Expects a four-element row in the order {ax, a, b, by}.
     */
    private byte calResult(double angle,double[] array){
        return calResult(angle,array[0],array[1],array[2],array[3]);
    }

    /**
     * Drops queued frames and lets the looper finish its current message; the flag then stops
     * onFrame from posting again.
     */
    public void destroy(){
        if (mProcessThreadHandler!=null){
            mProcessThreadHandler.removeCallbacksAndMessages(null);
        }
        if(mBgThread!=null){
            mBgThread.quitSafely();
        }
        hasDesdroy = true;
    }

    /**
     * The band runs ascending if b>a and descending otherwise, so a==b counts as descending. With
     * ax=-150, a=30, b=90 and by=270, an angle of 20 gives -1, 45 gives 0, 100 gives 1, and -200
     * gives -2.
     */
    private byte calResult(double angle,double ax,double a,double b,double by){
        boolean aLessB = b>a;
        if(aLessB){
            if(angle<ax){
                return ResultCode.RESULT_NOT_IN_AREA;
            }else if(angle<a){
                return ResultCode.RESULT_A_AX;
            }else if(angle<b){
                return ResultCode.RESULT_OK;
            }else if(angle<by){
                return ResultCode.RESULT_B_BY;
            }
        }else {
            if(angle>ax){
                return ResultCode.RESULT_NOT_IN_AREA;
            }else if(angle>a){
                return ResultCode.RESULT_A_AX;
            }else if(angle>b){
                return ResultCode.RESULT_OK;
            }else if(angle>by){
                return ResultCode.RESULT_B_BY;
            }
        }
        // beyond the by limit
        return 2;
    }

    /**
     * The distance and progress callbacks come from the background thread. The byte result comes
     * from whichever thread calls setCanCheck(false).
     */
    public interface OnGainResultListener{
        void onResult(StandardConditonsModel model,double distance);
        void onResult(StandardConditonsModel model,byte value);
        void onWakeUpProcess(float f);
    }

    /**
     * onConstantInfo receives the live bodyConstants map, so later calibrations change what
     * holders of it see.
     */
    public interface OnInfoListener{
        void onCalInfo(double d);
        void onCondition(String type,List<String> points,double limitA,double a,double b,double limitB);
        void onConstantInfo(Map<String,Double> constansMap);
    }

    /**
     * calResult produces values from -2 to 1 plus 2; the values -3 and -4 are not produced by this
     * class.
     */
    public static class ResultCode{
        public static final byte RESULT_A_AX = -1;
        public static final byte RESULT_B_BY = 1;
        public static final byte RESULT_NOT_IN_AREA = -2;
        public static final byte RESULT_NO_CONDITOINS = -3;
        public static final byte RESULT_CAL_ERROR = -4;
        public static final byte RESULT_OK = 0;
    }

}
