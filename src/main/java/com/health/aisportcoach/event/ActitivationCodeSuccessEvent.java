package com.health.aisportcoach.event;

/**
 * @描述: 激活码激活成功
 */

public class ActitivationCodeSuccessEvent {

}
