package com.health.aisportcoach.api;

/**
 * Has no members yet, so no payment requests are built here.
 */
public class PayApi {
}
