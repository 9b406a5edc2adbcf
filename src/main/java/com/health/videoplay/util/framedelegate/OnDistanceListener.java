/*
 * Callback for each distance window; a distance of 0 with false means no usable measurement.
 */
package com.health.videoplay.util.framedelegate;

public interface OnDistanceListener {
    void onDistance(double distance, boolean success);
}
