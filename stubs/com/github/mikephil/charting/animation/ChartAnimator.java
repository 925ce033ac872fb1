// Stand-in for MPAndroidChart 3.0.x (ChartAnimator): how much of the data is drawn, 0..1 on each axis.
// The stand-in plays no animations, so both phases stay at 1 (all of it).
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
