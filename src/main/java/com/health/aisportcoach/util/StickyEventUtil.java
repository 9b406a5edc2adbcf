/*
 * Wraps EventBus sticky events, which are kept one per event class. sendEvent stores an event,
 * getDisposableEvent reads it and removes it, and getMultipleEvent reads it and leaves it in
 * place.
 */
package com.health.aisportcoach.util;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus黏性事件发送接收工具类
 */
public class StickyEventUtil {

    /**
     * 发送黏性事件
     *
     * @param event
     */
    public static void sendEvent(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    /**
     * 接收用完即删黏性事件
     *
     * @param eventType
     * @param <T>
     * @return
     */
    public static <T> T getDisposableEvent(Class<T> eventType) {
        T event = EventBus.getDefault().getStickyEvent(eventType);
        if (event != null) {
            // After removal, later reads for this class return null until another event of that
            // class is posted.
            EventBus.getDefault().removeStickyEvent(event);
        }
        return event;
    }

    /**
     * 接收可多次使用黏性事件
     *
     * @param eventType
     * @param <T>
     * @return
     */
    public static <T> T getMultipleEvent(Class<T> eventType) {
        return EventBus.getDefault().getStickyEvent(eventType);
    }
}
