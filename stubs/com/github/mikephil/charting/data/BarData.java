// Stand-in for MPAndroidChart 3.0.x (BarData).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarData extends ChartData<IBarDataSet> {
    public BarData(IBarDataSet... dataSets) {
        super(dataSets);
    }

    /** Width of a bar in x units; bars stand one unit apart. */
    public float getBarWidth() {
        return 0.85f;
    }
}
