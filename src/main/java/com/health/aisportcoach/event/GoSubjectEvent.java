/*
 * Message carrying a subject id, given at construction, in a public field.
 */
package com.health.aisportcoach.event;

/**
 * @描述: 去专题
 */
public class GoSubjectEvent {
    public GoSubjectEvent(String id) {
        this.id = id;
    }

    public String id;

}
