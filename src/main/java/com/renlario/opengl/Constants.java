/*
 * Holds the preference key for horizontal camera flip and the four quarter-turn rotations passed
 * to frame processing.
 */
package com.renlario.opengl;

public class Constants {
    public final static String PREF_CAMERA_FLIP = "PREF_CAMERA_FLIP";

    public enum Rotation {
        ROTATE_0(0), ROTATE_90(1), ROTATE_180(2), ROTATE_270(3);

        public int id = 0;

        Rotation(int id) {
            this.id = id;
        }
    }
}
