/*
 * Describes a race challenge: racer and module ids, total fraction, top level, a zip link, a time
 * in milliseconds, and the per-node fractions in nodeAxis.
 */
package com.health.videoplay.ui.bean;

import java.util.List;

public class RacerChallengeModel {
    public String racerId;
    public String totalFraction;
    public String topLevel;
    public String moduleId;
    public List<FractionModel> nodeAxis;
    public String zipUrl;
    public long millisecond;

    public static class FractionModel {
        public int nodeNum;
        public long fraction;
    }
}
