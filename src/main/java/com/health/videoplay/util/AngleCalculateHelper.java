/*
 * Turns body-part names into indices of a skeleton PointF array, measures angles, distances and
 * axis differences on those points, and grades a posture against HumanBodyLabelInfo limits.
 * POINT_NAMES, filled once in the static block, is the shared lookup: names map to
 * SkeletonPositionIndex values, and LL and RL map to -1 and -2, which getBodyPoint replaces with
 * synthetic points level with the vertex. Grading runs calActionList or calcAngleErrorTips through
 * getActionResult into calculateAngle, then getAngleValue, distance and the law of cosines. A
 * point at (0,0) counts as missing throughout, and 0.0 doubles as the invalid result.
 */
package com.health.videoplay.util;

import android.graphics.PointF;
import android.util.Log;

import com.health.videoplay.ui.bean.SportExecuteModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AngleCalculateHelper {
    public static final String ERROR_PARAMS = "参数错误";

    public static final String TIPS_NO_BODY = "请跟着视频教练运动";
    public static final String TIPS_POINTS_NOT_ENOUGH = "请保持全身在取景框内";
    public static final String TIPS_NOT_MOVE = "跟着教练动起来";
    public static final String TIPS_NOT_JUMP = "跳一跳";
    /**
     * 0.0 stands both for "could not compute" and for a measured value of exactly 0, so a true 0
     * degree angle or zero distance reads as invalid.
     */
    public static final double INVALID_VALUE = 0.00;
    //骨架模型 数值
    private static HashMap<String, Integer> POINT_NAMES = new HashMap<>();

    static {

        POINT_NAMES.clear();
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.RK, SkeletonPositionIndex.POSITION_KNEE_RIGHT);
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.LK, SkeletonPositionIndex.POSITION_KNEE_LEFT);
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.RA, SkeletonPositionIndex.POSITION_ANKLE_RIGHT);
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.LA, SkeletonPositionIndex.POSITION_ANKLE_LEFT);
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.LW, SkeletonPositionIndex.POSITION_WRIST_LEFT);
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.RW, SkeletonPositionIndex.POSITION_WRIST_RIGHT);
        // LE, RE and OH all resolve to the head index, so angles using any of them share one
        // point.
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.LE, SkeletonPositionIndex.POSITION_HEAD);
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.RE, SkeletonPositionIndex.POSITION_HEAD);
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.LS, SkeletonPositionIndex.POSITION_SHOULDER_LEFT);
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.RS, SkeletonPositionIndex.POSITION_SHOULDER_RIGHT);
        //左水平
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.LL, -1);
        //右水平
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.RL, -2);
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.LP, SkeletonPositionIndex.POSITION_HIP_LEFT);
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.RP, SkeletonPositionIndex.POSITION_HIP_RIGHT);
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.LEW, SkeletonPositionIndex.POSITION_ELBOW_LEFT);
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.REW, SkeletonPositionIndex.POSITION_ELBOW_RIGHT);
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.OH, SkeletonPositionIndex.POSITION_HEAD);
        POINT_NAMES.put(SportExecuteModel.HumanBodyConstants.NK, SkeletonPositionIndex.POSITION_NECK);
    }

    /**
     * 获取检测部位名称
     */
    private static String getBodyPart(String partName) {
        // Expects a triple joined by "_", such as "LS_LEW_LW", and returns the middle name, here
        // "LEW"; fewer than three parts gives an empty string.
        String[] split = partName.split("_");
        if (split == null || split.length < 3) {
            return "";
        }
        return split[1];
    }

    /**
     * List form of the same rule: the second of at least three names, else "".
     */
    private static String getBodyPart(List<String> partName) {
        if (partName == null || partName.size() < 3) {
            return "";
        }
        return partName.get(1);
    }

    /**
     * Translates names to point indices in order, keeping only positive values, so the -1 and -2
     * pseudo points and any index of 0 are left out.
     */
    public static List<Integer> getBodyPartPointIndex(List<String> partName) {
        List<Integer> index = new ArrayList<>();
        for (int i = 0; i < partName.size(); i++) {
            Integer pointIndex = POINT_NAMES.get(partName.get(i));
            if(pointIndex > 0){
                index.add(pointIndex);
            }
        }
        return index;
    }


    /**
     * 计算角度
     */
    public static double calculateAngle(List<String> partName, PointF[] points) {
        // Needs three names in the order first arm, vertex, second arm; anything shorter returns
        // INVALID_VALUE.
        if (partName == null || partName.size() < 3) {
            return INVALID_VALUE;
        }

        int p1 = POINT_NAMES.get(partName.get(0));
        int pCenter = POINT_NAMES.get(partName.get(1));
        int p2 = POINT_NAMES.get(partName.get(2));

        // The vertex must be a real point, because the pseudo points are placed relative to it.
        PointF pointCenter = points[pCenter];
        if (isPointInvalid(pointCenter)) {
            return INVALID_VALUE;
        }

        PointF point1 = getBodyPoint(p1, pointCenter, points);
        if (isPointInvalid(point1)) {
            return INVALID_VALUE;
        }
        PointF point2 = getBodyPoint(p2, pointCenter, points);
        if (isPointInvalid(point2)) {
            return INVALID_VALUE;
        }

        double angle;
        // Screen y grows downward, so point2.y > pointCenter.y means the other arm is below the
        // horizontal. Example: LL with vertex (100,100) gives point1 (80,100); point2 at (100,150)
        // measures 90, returned as -90. Only angles against a pseudo point carry a sign.
        if (p1 < 0 && point2.y > pointCenter.y) {
            // p1为伪关键点，并且在中心点下方，返回负数
            angle = -getAngleValue(point1, pointCenter, point2);
        } else if (p2 < 0 && point1.y > pointCenter.y) {
            // p2为伪关键点,并且在中心点下方，返回负数
            angle = -getAngleValue(point1, pointCenter, point2);
        } else {
            // getAngleValue names its first parameter pointCenter but receives point1 there; its
            // law-of-cosines step still yields the angle at pointCenter, since side b is then
            // point1 to point2. Example: vertex (10,10), point1 (10,20), point2 (20,10) gives
            // a=10, b≈14.14, c=10, cosine 0, so 90 degrees.
            angle = getAngleValue(point1, pointCenter, point2);
        }

        return angle;
    }

    /**
     * 计算两点距离
     */
    public static double calculateDistance(List<String> partName, PointF[] points) {
        // Uses the first two names as real point indices; the pseudo names LL and RL are resolved
        // only by the angle methods.
        int p1 = POINT_NAMES.get(partName.get(0));
        int p2 = POINT_NAMES.get(partName.get(1));
        return distance(points[p1], points[p2]);
    }

    /**
     * 计算两点y轴距离
     */
    public static double calculateYdiff(List<String> partName, PointF[] points) {
        // Returns point1.y minus point2.y, so a positive value means the first point is lower on
        // screen.
        int p1 = POINT_NAMES.get(partName.get(0));
        int p2 = POINT_NAMES.get(partName.get(1));
        return yDiff(points[p1], points[p2]);
    }

    /**
     * 计算两点X轴距离
     */
    public static double calculateXdiff(List<String> partName, PointF[] points) {
        // First point's x minus the second's, positive when the first point lies to the right.
        int p1 = POINT_NAMES.get(partName.get(0));
        int p2 = POINT_NAMES.get(partName.get(1));
        return xDiff(points[p1], points[p2]);
    }

    /**
     * 计算两点距离
     */
    public static double calculateDistance(String partName, PointF[] points) {
        // Same as the list form, but with the names joined by "_", e.g. "LS_RS".
        int p1 = POINT_NAMES.get(partName.split("_")[0]);
        int p2 = POINT_NAMES.get(partName.split("_")[1]);

        return distance(points[p1], points[p2]);
    }

    /**
     * 计算两点y轴距离
     */
    public static double calculateYdiff(String partName, PointF[] points) {
        int p1 = POINT_NAMES.get(partName.split("_")[0]);
        int p2 = POINT_NAMES.get(partName.split("_")[1]);

        return yDiff(points[p1], points[p2]);
    }

    /**
     * 计算两点x轴距离
     */
    public static double calculateXdiff(String partName, PointF[] points) {
        int p1 = POINT_NAMES.get(partName.split("_")[0]);
        int p2 = POINT_NAMES.get(partName.split("_")[1]);


        return xDiff(points[p1], points[p2]);
    }

    /**
     * 计算角度
     */
    public static double calculateAngle(String partName, PointF[] points) {
        // String form of calculateAngle, e.g. "LS_LEW_LW"; the steps and the sign rule match the
        // list version.
        String[] split = partName.split("_");
        if (split == null || split.length < 3) {
            return INVALID_VALUE;
        }
        int p1 = POINT_NAMES.get(partName.split("_")[0]);
        int pCenter = POINT_NAMES.get(partName.split("_")[1]);
        int p2 = POINT_NAMES.get(partName.split("_")[2]);

        PointF pointCenter = points[pCenter];
        if (isPointInvalid(pointCenter)) {
            return INVALID_VALUE;
        }

        PointF point1 = getBodyPoint(p1, pointCenter, points);
        if (isPointInvalid(point1)) {
            return INVALID_VALUE;
        }
        PointF point2 = getBodyPoint(p2, pointCenter, points);
        if (isPointInvalid(point2)) {
            return INVALID_VALUE;
        }

        double angle;
        if (p1 < 0 && point2.y > pointCenter.y) {
            // p1为伪关键点，并且在中心点下方，返回负数
            angle = -getAngleValue(point1, pointCenter, point2);
        } else if (p2 < 0 && point1.y > pointCenter.y) {
            // p2为伪关键点,并且在中心点下方，返回负数
            angle = -getAngleValue(point1, pointCenter, point2);
        } else {
            angle = getAngleValue(point1, pointCenter, point2);
        }

        return angle;
    }

    public static String calcAngleErrorTips(List<SportExecuteModel.HumanBodyLabelInfo> list,
                                            PointF[] points){
        // Returns the tips of the first failing rule in list order, or "" when all pass or the
        // list is empty; an uncomputable angle also fails with empty tips, so "" does not always
        // mean success.
        String tips = "";
        for (SportExecuteModel.HumanBodyLabelInfo info : list) {
            ActionResult actionResult = getActionResult(info, points);
            if(actionResult.isError){
                tips = actionResult.tips;
                break;
            }
        }
        return tips;
    }

    public static ActionResult calActionList(List<SportExecuteModel.HumanBodyLabelInfo> list,
                                             PointF[] points) {
        // Returns the first failing result if there is one, otherwise the result of the first
        // rule, and null for an empty list.
        ActionResult actionResult = null;
        for (SportExecuteModel.HumanBodyLabelInfo info : list) {
            ActionResult result = getActionResult(info, points);
            if (result.isError) {
                actionResult = result;
                break;
            } else {
                if (actionResult == null) {
                    actionResult = result;
                }
            }
        }
        return actionResult;
    }

    /**
     * 角度计算
     */
    public static ActionResult getActionResult(SportExecuteModel.HumanBodyLabelInfo info,
                                               PointF[] points) {
        // errorType codes: -1 no skeleton, -2 bad rule or uncomputable angle, -3 the angle was
        // measured and compared.
        ActionResult result = new ActionResult();
        if (points == null) {
            result.isError = true;
            result.tips = TIPS_NO_BODY;
            result.errorType = -1;
            result.score = 0;
            return result;
        }

        if (info == null || info.caculateUserAnglePoint == null) {
            result.isError = true;
            result.tips = ERROR_PARAMS;
            result.score = 0;
            result.errorType = -2;
            return result;
        }
        if (info.caculateUserAnglePoint.size() < 3) {
            result.isError = true;
            result.errorType = -2;
            result.tips = ERROR_PARAMS;
            result.score = 0;
            return result;
        }

        // bodyPart is the vertex name, e.g. "LEW" for [LS, LEW, LW].
        result.bodyPart = getBodyPart(info.caculateUserAnglePoint);
        double angle = calculateAngle(info.caculateUserAnglePoint, points);

        // An exact comparison is enough because calculateAngle returns the INVALID_VALUE constant
        // itself on each failure path.
        if (angle == INVALID_VALUE) {
            result.tips = "";
            result.errorType = -2;
            result.isError = true;
            result.score = 0;
            return result;
        }
        result.errorType = -3;
        // Limits are inclusive, so an angle equal to either limit passes. Scores are random rather
        // than measured: a miss gets 40 to under 65, a pass 70 to under 95, and a miss's music
        // name is its prompt plus ".mp3".
        if (angle > info.upperLimitOfAngle) {
            result.score = new Random().nextFloat() * 25 + 40;
            result.isError = true;
            result.tips = info.outOfUpperLimitPrompt;
            result.music = result.tips+".mp3";
        } else if (angle < info.lowerLimitOfAngle) {
            result.score = new Random().nextFloat() * 25 + 40;
            result.isError = true;
            result.tips = info.outOfLowerLimitPrompt;
            result.music = result.tips+".mp3";
        } else {
            result.score = new Random().nextFloat() * 25 + 70;
            result.isError = false;
            result.tips = "";
        }
        return result;
    }

    /**
     * Outcome of one rule check; music is set only for out-of-range angles.
     */
    public static class ActionResult {
        public String tips;
        public boolean isError;
        public String bodyPart;
        public float score;
        public String music;
        public int errorType;

        @Override
        public String toString() {
            return "tips=" + tips + "," +
                    "isError=" + isError + "," +
                    "bodyPart=" + bodyPart + "," +
                    "score=" + score + "," +
                    "music = " + music + "," +
                    "errorType=" + errorType;
        }
    }

    /**
     * 将数字关键点转成点，-1/-2 为中心点左右的水平伪关键点
     */
    private static PointF getBodyPoint(int name, PointF pointCenter, PointF[] points) {
        // -1 and -2 become points 20 units left or right of the vertex at the same height, giving
        // a horizontal reference arm; other values index the array directly.
        if (name == -1) {
            return creatLeftLevelPoint(pointCenter);
        } else if (name == -2) {
            return creatRightLevelPoint(pointCenter);
        }
        return points[name];
    }

    private static PointF creatLeftLevelPoint(PointF pointCenter) {
        PointF pointLevelLeft = new PointF();
        // Only the direction matters for the angle, so the 20-unit length is arbitrary.
        pointLevelLeft.x = pointCenter.x - 20;
        pointLevelLeft.y = pointCenter.y;
        return pointLevelLeft;
    }

    private static PointF creatRightLevelPoint(PointF pointCenter) {
        PointF pointLevelRight = new PointF();
        pointLevelRight.x = pointCenter.x + 20;
        pointLevelRight.y = pointCenter.y;
        return pointLevelRight;
    }

    //计算余弦值
    private static double getCosValue(PointF pointCenter, PointF point1, PointF point2) {
        //算出三点对应边的长度
        double a = distance(pointCenter, point1);
        double b = distance(pointCenter, point2);
        double c = distance(point1, point2);
        return cosCenterB(a, b, c);
    }

    //获取三点之间夹角度数
    private static double getAngleValue(PointF pointCenter, PointF point1, PointF point2) {
        //算出三点对应边的长度
        double a = distance(pointCenter, point1);
        double b = distance(pointCenter, point2);
        double c = distance(point1, point2);
        // A zero side, from coincident points or from a point at (0,0) that distance treats as
        // missing, would divide by zero in the cosine, so 0 is returned instead.
        if (a > 0 && b > 0 && c > 0) {
            return angleCenterB(a, b, c);
        }
        return 0;
    }

    //计算两点距离
    public static double distance(PointF point1, PointF point2) {
        // A point at exactly (0,0) is taken as undetected, and the distance is reported as 0.0
        // instead of measured.
        if ((point1.x == 0 && point1.y == 0) || (point2.x == 0 && point2.y == 0)) {
            return 0.0;
        }
        return Math.sqrt(Math.pow(point1.x - point2.x, 2) + Math.pow(point1.y - point2.y, 2));
    }

    //计算两点y轴距离
    public static double yDiff(PointF point1, PointF point2) {
        if ((point1.x == 0 && point1.y == 0) || (point2.x == 0 && point2.y == 0)) {
            return 0.0;
        }
        return point1.y - point2.y;
    }

    //计算两点x轴距离
    public static double xDiff(PointF point1, PointF point2) {
        if ((point1.x == 0 && point1.y == 0) || (point2.x == 0 && point2.y == 0)) {
            return 0.0;
        }
        return point1.x - point2.x;
    }

    //计算非直角三角形 对边余弦值
    private static double cosCenterB(double a, double b, double c) {
        // Law of cosines for the angle between sides a and c, opposite side b.
        return (Math.pow(a, 2) + Math.pow(c, 2) - Math.pow(b, 2)) / (2 * a * c);
    }

    //计算非直角三角形 对边对应角度
    private static double angleCenterB(double a, double b, double c) {
        double cosB = cosCenterB(a, b, c);
        Log.i("TAG", "余弦_______" + cosB);
        // Math.acos returns radians in [0, pi], converted here to degrees, so unsigned angles
        // range from 0 to 180; a cosine pushed just outside [-1, 1] by rounding makes acos return
        // NaN.
        double angelB = Math.acos(cosB);
        angelB = angelB * 180 / Math.PI;
        return angelB;
    }

    /**
     * Null and (0,0) both count as a missing point, matching the rule in distance.
     */
    public static boolean isPointInvalid(PointF point) {
        if (point == null) {
            return true;
        }
        return (point.x == 0 && point.y == 0);
    }

    /**
     * Also rejects NaN and infinities, such as an acos result outside its domain or a division by
     * zero.
     */
    public static boolean isCalResultInvalid(double result) {
        return (result == INVALID_VALUE || Double.isNaN(result) || Double.isInfinite(result));
    }
}
