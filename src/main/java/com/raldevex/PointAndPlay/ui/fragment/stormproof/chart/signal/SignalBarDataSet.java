/*
 * Bar data set whose entries with a Y of exactly 0 are coloured
 * StormProofTestFragment.backgroundColor, while any other entry keeps the set's normal colour for
 * its index; SignalBarChartRenderer uses this when a set has several colours.
 */
package com.raldevex.PointAndPlay.ui.fragment.stormproof.chart.signal;

import com.raldevex.PointAndPlay.ui.fragment.stormproof.StormProofTestFragment;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class SignalBarDataSet extends BarDataSet {

    public SignalBarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public int getColor(int index) {
        if (getEntryForIndex(index).getY() == 0) {
            return StormProofTestFragment.backgroundColor;
        }
        return super.getColor(index);
    }
}
