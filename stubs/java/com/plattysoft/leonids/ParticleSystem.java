// Stand-in for Leonids (com.plattysoft.leonids, not served): particle effects are drawing; this keeps the settings and draws nothing.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;

public class ParticleSystem {
    private final List<ParticleModifier> modifiers = new ArrayList<>();

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
    }

    public ParticleSystem(Activity activity, int maxParticles, Drawable drawable, long timeToLive) {
    }

    /**
     * Arguments are ignored, as in every setter here, where Leonids applies them to the particles;
     * only addModifier keeps what it gets.
     */
    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        return this;
    }

    public ParticleSystem setFadeOut(long millisecond) {
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
    }

    public void emit(View emitter, int particlesPerSecond, int emittingTime) {
    }
}
