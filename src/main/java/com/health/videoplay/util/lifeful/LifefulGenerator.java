/*
 * Exposes a callback, a weak reference to its Lifeful, and whether that Lifeful was null.
 */
package com.health.videoplay.util.lifeful;

import java.lang.ref.WeakReference;

public interface LifefulGenerator<Callback> {
    Callback getCallback();
    WeakReference<Lifeful> getLifefulWeakReference();
    boolean isLifefulNull();

}
