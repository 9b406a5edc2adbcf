// Stand-in for Leonids (com.plattysoft.leonids, not served): a change applied to particles over their life.
package com.plattysoft.leonids.modifiers;

/**
 * No methods, unlike Leonids' interface, which declares apply(Particle, long).
 */
public interface ParticleModifier {
}
