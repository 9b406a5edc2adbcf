// Stand-in for Leonids (com.plattysoft.leonids, not served): scale from initialValue to finalValue between startMilis and endMilis.
package com.plattysoft.leonids.modifiers;

public class ScaleModifier implements ParticleModifier {
    /**
     * Values are dropped; Leonids keeps them and scales each particle.
     */
    public ScaleModifier(float initialValue, float finalValue, long startMilis, long endMilis) {
    }
}
