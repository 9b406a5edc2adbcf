/*
 * Marker message with no data, so its type alone is the signal.
 */
package com.health.aisportcoach.event;

/**
 * @描述: 用户信息修改
 */
public class UserchangeEvent {

    public UserchangeEvent(){

    }
}
