/*
 * Describes one standard condition for a key frame, as returned by
 * SportExecuteModel.NodeAxisEntity.getAs: a direction, a condition type, prompts for the standard
 * range and two error ranges, and groups of angle and position limits. Every limit is held as a
 * string, so numeric use needs parsing.
 */
package com.health.videoplay.ui.bean;

import java.util.List;

/**
 * 动作检测标准条件模型
 */
public class StandardConditonsModel {

    public String direction;
    public String conditionType;
    public String innerStandardLimitPrompt;
    public String innerErrorLimitA2XPrompt;
    public String innerErrorLimitB2YPrompt;
    public AngleDifferenceLimitBean angleDifferenceLimit;
    public PositionDifferenceLimitBean positionDifferenceLimit;

    public static class AngleDifferenceLimitBean {

        public String standardAngleA;
        public String standardAngleB;
        public String errorAngleA2X;
        public String errorAngleB2Y;
        public List<String> caculateUserAnglePoint;
    }

    public static class PositionDifferenceLimitBean {

        public String standardDistanceCoefficientA;
        public String standardDistanceCoefficientB;
        public String errorDistanceCoefficientA2X;
        public String errorDistanceCoefficientB2Y;
        public List<String> actualDistanseBodyPoint;
        public List<String> relativeDistanceBodyPoint;
    }
}
