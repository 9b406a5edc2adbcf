/*
 * Declares an empty class with no fields or methods, so instances carry no data.
 */
package com.health.videoplay.ui.bean;

public class ChallengeSportExcuteModel {
}
