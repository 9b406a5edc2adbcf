/*
 * Object that reports through isAlive whether it is still alive.
 */
package com.health.videoplay.util.lifeful;

/**
 * 生命体
 */
public interface Lifeful {
    boolean isAlive();
}
