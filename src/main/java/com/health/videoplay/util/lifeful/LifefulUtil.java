/*
 * Returns true when a generator's callback should be dropped: when the generator, callback or
 * reference is missing, or the Lifeful is collected or not alive.
 */
package com.health.videoplay.util.lifeful;

public class LifefulUtil {
    public static <T> boolean destroy(LifefulGenerator<T> generator){
        if (generator ==null ){
      return true;
        }
        if (generator.getCallback()==null){
            return true;
        }
        if (generator.getLifefulWeakReference()==null){
            return true;
        }
        Lifeful lifeful = generator.getLifefulWeakReference().get();

        // A Lifeful that was set but has since been collected gives null with isLifefulNull false,
        // so is is false and destroy returns true; one that was null from the start returns false.
        boolean is = lifeful != null || generator.isLifefulNull();
        is = is && (lifeful==null||lifeful.isAlive());
        return !is;
    }
}
