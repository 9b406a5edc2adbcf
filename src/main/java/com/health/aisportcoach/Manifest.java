package com.health.aisportcoach;

/**
 * Holds the custom permission names declared by this application, as constants usable from code.
 */
public final class Manifest {
    public static final class permission {
        public static final String read = "com.health.aisportcoach.provider.read";
    }
}
