/*
 * Immutable message whose single flag, fixed at construction, chooses between two ranking views.
 */
package com.health.aisportcoach.event;

public class RankingEvent {

    private boolean isSeeMore;//true 查看更多，false 查看我的战略

    public RankingEvent(boolean isSeeMore) {
        this.isSeeMore = isSeeMore;
    }

    public boolean isSeeMore() {
        return isSeeMore;
    }
}
