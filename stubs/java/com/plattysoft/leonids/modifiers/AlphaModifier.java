// Stand-in for Leonids (com.plattysoft.leonids, not served): alpha from initialValue to finalValue between startMilis and endMilis.
package com.plattysoft.leonids.modifiers;

public class AlphaModifier implements ParticleModifier {
    /**
     * Values are dropped; Leonids keeps them and fades each particle.
     */
    public AlphaModifier(int initialValue, int finalValue, long startMilis, long endMilis) {
    }
}
