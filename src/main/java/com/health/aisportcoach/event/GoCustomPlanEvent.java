/*
 * Message carrying a type string, given at construction, in a public field.
 */
package com.health.aisportcoach.event;

public class GoCustomPlanEvent {

    public GoCustomPlanEvent(String type) {
        this.type = type;
    }

    public String type;

}
