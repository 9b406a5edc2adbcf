package com.health.aisportcoach.manager;

/**
 * The app's name for the SDK's thread manager: the main-thread handler and the background pool.
 */
public class ThreadManager extends com.health.videoplay.util.ThreadManager {
}
