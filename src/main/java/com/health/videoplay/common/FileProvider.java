/*
 * Subclasses the AndroidX FileProvider without adding any behaviour.
 */
package com.health.videoplay.common;

public class FileProvider extends androidx.core.content.FileProvider {
}
