/*
 * Labels Y-axis ticks by adding StormProofTestFragment.SIGNAL_LEVEL_INTERVAL_LIMIT_LOW to each
 * axis value and printing the sum as a whole number.
 */
package com.raldevex.PointAndPlay.ui.fragment.stormproof.chart;

import com.raldevex.PointAndPlay.ui.fragment.stormproof.StormProofTestFragment;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class ChartYAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return String.format("%.0f", value + StormProofTestFragment.SIGNAL_LEVEL_INTERVAL_LIMIT_LOW);
    }
}
