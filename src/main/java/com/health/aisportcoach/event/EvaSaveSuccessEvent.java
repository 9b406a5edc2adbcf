package com.health.aisportcoach.event;

/**
 *  保存评估成功
 */
public class EvaSaveSuccessEvent {

}
