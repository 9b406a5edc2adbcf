/*
 * Holds at most limit elements in arrival order, evicting the oldest on overflow; every method
 * locks the instance.
 */
package com.renlario.opengl.utils;

import java.util.LinkedList;

/**
 * 定长队列：超出上限时丢弃最早的元素
 */
public class LimitQueue<E> {
    private final int limit;
    private final LinkedList<E> queue = new LinkedList<>();

    public LimitQueue(int limit) {
        this.limit = limit;
    }

    public synchronized boolean offer(E e) {
        // With limit 2 holding a, b, offer(c) leaves b, c; a limit of zero or less still keeps one
        // element.
        if (queue.size() >= limit) {
            queue.poll();
        }
        return queue.offer(e);
    }

    public synchronized E poll() {
        return queue.poll();
    }

    public synchronized int size() {
        return queue.size();
    }

    public synchronized <T> T[] toArray(T[] a) {
        return queue.toArray(a);
    }
}
