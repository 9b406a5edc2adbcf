/*
 * Message object holding one public flag, isSub, which callers set directly.
 */
package com.health.aisportcoach.event;

/**
 * 用于进入详情选课是点击搜索
 */
public class AutoTextEvent {
    public boolean isSub;

}
