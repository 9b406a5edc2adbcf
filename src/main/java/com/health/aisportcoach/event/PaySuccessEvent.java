/*
 * Marker message with no data, so its type alone is the signal.
 */
package com.health.aisportcoach.event;

/**
 * @描述: 支付成功
 */
public class PaySuccessEvent {

    public PaySuccessEvent(){

    }
}
