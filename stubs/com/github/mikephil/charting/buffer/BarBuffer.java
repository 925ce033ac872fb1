// Stand-in for MPAndroidChart 3.0.x (BarBuffer): the rectangles of a bar data set, four floats per
// bar (left, top, right, bottom), in values until a Transformer converts them.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarBuffer {
    public float[] buffer;
    private int mSize = 0;
    private float mPhaseX = 1f;
    private float mPhaseY = 1f;
    private float mBarWidth = 1f;

    public BarBuffer(int size) {
        buffer = new float[size];
    }

    public void setPhases(float phaseX, float phaseY) {
        mPhaseX = phaseX;
        mPhaseY = phaseY;
    }

    /** Each buffer serves one data set here, and feed takes that set. */
    public void setDataSet(int index) {
    }

    /** Axes are never inverted in the stand-in. */
    public void setInverted(boolean inverted) {
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    /** Floats filled by the last feed. */
    public int size() {
        return mSize;
    }

    /** A bar spans from 0 to its value; phaseX limits the bars, phaseY their heights. */
    public void feed(IBarDataSet data) {
        int count = (int) Math.ceil(data.getEntryCount() * mPhaseX);
        if (buffer.length < count * 4) buffer = new float[count * 4];
        mSize = 0;
        for (int i = 0; i < count; i++) {
            BarEntry e = data.getEntryForIndex(i);
            buffer[mSize++] = e.getX() - mBarWidth / 2f;
            buffer[mSize++] = Math.max(e.getY(), 0f) * mPhaseY;
            buffer[mSize++] = e.getX() + mBarWidth / 2f;
            buffer[mSize++] = Math.min(e.getY(), 0f) * mPhaseY;
        }
    }
}
