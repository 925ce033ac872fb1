/*
 * Calls ATARViewsUtil with a fixed 320 by 470 canvas; state also fixes a 160 by 30 tolerance frame
 * and varies only the point and the roll, and the expected states fit a frame centred on the
 * point.
 */
package com.raldevex.atarspacekit.util;

import static org.junit.Assert.assertEquals;

import com.raldevex.atarspacekit.model.MarkerVisibilityState;

import org.junit.Test;

/** The rules behind the AR marker state (job 5): tolerance-frame corners on the canvas, and the frame size by roll. */
public class ATARViewsUtilTest {

    private static MarkerVisibilityState state(float x, float y, float roll) {
        return ATARViewsUtil.determineMarkerVisibilityState(new float[] {x, y}, 320, 470, 160, 30, roll);
    }

    @Test
    public void visibilityCountsTheRolledFrameCornersOnTheCanvas() {
        assertEquals(MarkerVisibilityState.FULLY_VISIBLE, state(160, 235, 0));
        assertEquals(MarkerVisibilityState.PARTIALLY_VISIBLE, state(10, 235, 0));
        assertEquals(MarkerVisibilityState.GONE_LEFT, state(-200, 235, 0));
        assertEquals(MarkerVisibilityState.GONE_RIGHT, state(600, 235, 0));
        assertEquals(MarkerVisibilityState.GONE_UP, state(160, -100, 0));
        assertEquals(MarkerVisibilityState.GONE_DOWN, state(160, 900, 0));
        // near the top edge: level the frame fits, turned upright by the roll it sticks out
        assertEquals(MarkerVisibilityState.FULLY_VISIBLE, state(160, 20, 0));
        // At y 20 and level, the 30-high frame spans y 5 to 35; rolled 90°, its 160 side stands
        // upright and spans y -60 to 100, past the top.
        assertEquals(MarkerVisibilityState.PARTIALLY_VISIBLE, state(160, 20, 90));
    }

    @Test
    public void toleranceFrameTakesTheAxisTheRollTurnsItOnto() {
        // At 0° and 180° the result is 320 × 30 / 60 = 160; at ±90° it is 470 × 30 / 45 ≈ 313.3.
        assertEquals(160.0, ATARViewsUtil.calculateToleranceFrameDimension(30, 60, 45, 320, 470, 0f), 1e-9);
        assertEquals(470.0 * 30 / 45, ATARViewsUtil.calculateToleranceFrameDimension(30, 60, 45, 320, 470, 90f), 1e-9);
        assertEquals(470.0 * 30 / 45, ATARViewsUtil.calculateToleranceFrameDimension(30, 60, 45, 320, 470, -90f), 1e-9);
        assertEquals(160.0, ATARViewsUtil.calculateToleranceFrameDimension(30, 60, 45, 320, 470, 180f), 1e-9);
        assertEquals(0.0, ATARViewsUtil.calculateToleranceFrameDimension(50, 60, 45, 320, 470, 0f), 0);
    }
}
