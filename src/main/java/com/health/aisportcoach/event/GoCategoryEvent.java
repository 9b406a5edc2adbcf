/*
 * Message carrying a category id, given at construction, in a public field.
 */
package com.health.aisportcoach.event;

/**
 * @描述: 点击内容
 */
public class GoCategoryEvent {
    public GoCategoryEvent(String id) {
        this.id = id;
    }

    public String id;
}
