// Stand-in for MPAndroidChart 3.0.x (ViewPortHandler): the content area of the chart in pixels and its
// horizontal zoom (scale) and scroll (translation, 0 or less).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF mContentRect = new RectF();
    private float mScaleX = 1f;
    private float mTransX = 0f;

    public void setContentRect(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, right, bottom);
        limitTransX();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    /** A pixel x counts as inside when it lies at most one pixel beyond the edge. */
    public boolean isInBoundsLeft(float x) {
        return mContentRect.left <= x + 1;
    }

    public boolean isInBoundsRight(float x) {
        return mContentRect.right >= x - 1;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getTransX() {
        return mTransX;
    }

    /** Scales x by the factor, keeping what is at the pixel x pivot in place; never below 1. */
    public void zoomX(float scale, float pivot) {
        float newScale = Math.max(1f, mScaleX * scale);
        float fromLeft = pivot - mContentRect.left - mTransX;
        mTransX = pivot - mContentRect.left - fromLeft * newScale / mScaleX;
        mScaleX = newScale;
        limitTransX();
    }

    public void translateX(float dx) {
        mTransX += dx;
        limitTransX();
    }

    /** Keeps the scaled content covering the content area. */
    private void limitTransX() {
        mTransX = Math.max(mContentRect.width() * (1f - mScaleX), Math.min(0f, mTransX));
    }
}
