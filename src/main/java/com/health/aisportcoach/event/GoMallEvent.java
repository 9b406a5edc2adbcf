/*
 * Marker message with no data, so its type alone is the signal.
 */
package com.health.aisportcoach.event;

/**
 * @描述: 去商城页面
 */
public class GoMallEvent {

    public GoMallEvent(){

    }
}
