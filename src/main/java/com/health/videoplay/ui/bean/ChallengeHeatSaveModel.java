/*
 * Carries a challenge's energy record: consumed, aerobic and anaerobic kcal, a quantity, and one
 * nested module record that lists per-node execution entries. Each of the three classes has a
 * no-argument constructor, a full constructor that copies its arguments into the public fields,
 * and a static getTest factory that returns fixed sample values. The outer sample builds the
 * module sample, which in turn fills a new list with five execution samples.
 */
package com.health.videoplay.ui.bean;

import java.util.ArrayList;
import java.util.List;

public class ChallengeHeatSaveModel {
    public String recordDate;
    public String userId;
    public String challengeId;
    public int consumedKcal;
    public int aerobicKcal;
    public int anaerobicKcal;
    public double quantity;
    public ChallengeConsumeModel challengeConsumeModule;

    /**
     * Fixed sample: 23 consumed kcal against 12 aerobic plus 11 anaerobic, so the parts add up to
     * the total here. The constructor does not check that they do.
     */
    public static ChallengeHeatSaveModel getTest(){
        return new ChallengeHeatSaveModel("20200414", "0000", "3456", 23, 12, 11, 3.5646, ChallengeConsumeModel.getTest());
    }

    /**
     * Leaves every field at its default (null, 0, 0.0 or false) for callers that fill fields one
     * by one.
     */
    public ChallengeHeatSaveModel() {

    }

    public ChallengeHeatSaveModel(String recordDate, String userId, String challengeId, int consumedKcal, int aerobicKcal, int anaerobicKcal, double quantity, ChallengeConsumeModel challengeConsumeModule) {
        this.recordDate = recordDate;
        this.userId = userId;
        this.challengeId = challengeId;
        this.consumedKcal = consumedKcal;
        this.aerobicKcal = aerobicKcal;
        this.anaerobicKcal = anaerobicKcal;
        this.quantity = quantity;
        this.challengeConsumeModule = challengeConsumeModule;
    }

    /**
     * Module-level part of the record. The constructor stores executeList by reference, so later
     * changes to the caller's list show up here.
     */
    public static class ChallengeConsumeModel {
        public int courseSeq;
        public String moduleId;
        public String moduleType;
        public boolean finish;
        public long videoMillisecond;
        public int actionCount;
        public int exitNodeNum;
        public List<ExecuteModel> executeList;

        /**
         * Builds five separate ExecuteModel objects, one per getTest call, so the entries have
         * equal values but are distinct instances.
         */
        public static ChallengeConsumeModel getTest(){
            List<ExecuteModel> l = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                l.add(ExecuteModel.getTest());
            }
            return new ChallengeConsumeModel(1, "33333", "6", false, 3000, 12, 3, l);
        }

        public ChallengeConsumeModel(int courseSeq, String moduleId, String moduleType, boolean finish, long videoMillisecond, int actionCount, int exitNodeNum, List<ExecuteModel> executeList) {
            this.courseSeq = courseSeq;
            this.moduleId = moduleId;
            this.moduleType = moduleType;
            this.finish = finish;
            this.videoMillisecond = videoMillisecond;
            this.actionCount = actionCount;
            this.exitNodeNum = exitNodeNum;
            this.executeList = executeList;
        }

        public ChallengeConsumeModel() {
        }
    }

    public static class ExecuteModel {
        public int nodeNum;
        public String actionId;
        public long followMillisecond;
        public String exerciseKind;
        public double consumedKcal;
        public int actionCounter;
        public int actualCounter;
        public boolean finish;

        public ExecuteModel() {

        }

        public ExecuteModel(int nodeNum, String actionId, long followMillisecond, String exerciseKind, double consumedKcal, int actionCounter, int actualCounter, boolean finish) {
            this.nodeNum = nodeNum;
            this.actionId = actionId;
            this.followMillisecond = followMillisecond;
            this.exerciseKind = exerciseKind;
            this.consumedKcal = consumedKcal;
            this.actionCounter = actionCounter;
            this.actualCounter = actualCounter;
            this.finish = finish;
        }

        /**
         * Sample node: 2000 ms followMillisecond, actionCounter 3 against actualCounter 2, not
         * finished.
         */
        public static ExecuteModel getTest(){
            return new ExecuteModel(1, "123", 2000, "1", 3.44, 3, 2,false);
        }
    }
}
