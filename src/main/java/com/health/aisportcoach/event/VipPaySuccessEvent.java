/*
 * Marker message with no data, so its type alone is the signal.
 */
package com.health.aisportcoach.event;

/**
 * @描述:会员支付成功
 */
public class VipPaySuccessEvent {

    public VipPaySuccessEvent(){

    }
}
