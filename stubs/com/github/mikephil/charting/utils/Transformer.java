// Stand-in for MPAndroidChart 3.0.x (Transformer): maps values to pixels linearly, x over the zoomed
// and scrolled content width, y from the bottom to the top of the content area.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {
    private final ViewPortHandler mViewPortHandler;
    private float mXMin = 0f;
    private float mXRange = 1f;
    private float mYMin = 0f;
    private float mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepare(float xMin, float xRange, float yMin, float yRange) {
        mXMin = xMin;
        mXRange = xRange > 0 ? xRange : 1f;
        mYMin = yMin;
        mYRange = yRange > 0 ? yRange : 1f;
    }

    /** Converts x/y pairs in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = pixelX(pts[i]);
            pts[i + 1] = pixelY(pts[i + 1]);
        }
    }

    public void rectValueToPixel(RectF r) {
        r.left = pixelX(r.left);
        r.right = pixelX(r.right);
        r.top = pixelY(r.top);
        r.bottom = pixelY(r.bottom);
    }

    private float pixelX(float x) {
        ViewPortHandler h = mViewPortHandler;
        return h.contentLeft() + h.getTransX() + (x - mXMin) / mXRange * h.contentWidth() * h.getScaleX();
    }

    private float pixelY(float y) {
        ViewPortHandler h = mViewPortHandler;
        return h.contentBottom() - (y - mYMin) / mYRange * h.contentHeight();
    }
}
