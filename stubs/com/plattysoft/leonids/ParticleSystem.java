/*
 * Stand-in for ParticleSystem of Leonids, which draws particles over an activity. Nothing is drawn:
 * it keeps the particle drawable, the view it emits from and whether it is emitting.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.animation.Interpolator;

public class ParticleSystem {
    public final int drawableRes;
    public View emitter;
    public boolean emitting;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.drawableRes = drawableRes;
    }

    // The motion settings only shape the drawing
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        return this;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        return this;
    }

    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        return this;
    }

    public ParticleSystem setFadeOut(long milliseconds, Interpolator interpolator) {
        return this;
    }

    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        this.emitter = emitter;
        emitting = true;
    }

    public void cancel() {
        emitting = false;
    }
}
