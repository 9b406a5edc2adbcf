/*
 * Holds a callback together with a weak reference to its Lifeful, so the owner can still be
 * garbage-collected, and records whether the Lifeful was null from the start.
 */
package com.health.videoplay.util.lifeful;

import java.lang.ref.WeakReference;

public class DefaultLifefulGenerator<Callback> implements LifefulGenerator<Callback> {

    private Callback callback;
    private WeakReference<Lifeful> weakReference;
    private boolean isLifefulNull;
    public DefaultLifefulGenerator(Callback callback, Lifeful lifeful) {
        this.callback = callback;
        weakReference = new WeakReference<Lifeful>(lifeful);
        // Recorded here because a weak reference that returns null cannot otherwise show whether
        // its referent was collected or was null from the start.
        isLifefulNull = lifeful == null;
    }

    @Override
    public Callback getCallback() {
        return callback;
    }

    @Override
    public WeakReference<Lifeful> getLifefulWeakReference() {
        return weakReference;
    }

    @Override
    public boolean isLifefulNull() {
        return isLifefulNull;
    }
}
