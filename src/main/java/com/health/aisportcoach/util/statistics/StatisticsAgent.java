/*
 * Builds one shared agent on the first getInstance call, with a null check repeated inside a class
 * lock, and hands out its analytics backend. That backend is a UMEvent created in the constructor,
 * and getEvent creates it again if the field is null.
 */
package com.health.aisportcoach.util.statistics;

public final class StatisticsAgent {

    private AbsEvent absEvent;
    private static StatisticsAgent statisticsAgent;

    private StatisticsAgent() {
        initEvent();
    }


    private void initEvent() {
        absEvent = new UMEvent();
    }

    public static StatisticsAgent getInstance() {
        if (statisticsAgent == null) {
            synchronized (StatisticsAgent.class) {
                if (statisticsAgent == null) {
                    statisticsAgent = new StatisticsAgent();
                }
            }
        }
        return statisticsAgent;
    }

    public AbsEvent getEvent() {
        if (absEvent == null) {
            initEvent();
        }
        return absEvent;
    }

}
