/*
 * Combined chart that swaps the library's default renderer for SignalCombinedChartRenderer.
 */
package com.raldevex.PointAndPlay.ui.fragment.stormproof.chart.signal;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;

public class SignalCombinedChart extends CombinedChart {
    public SignalCombinedChart(Context context) {
        super(context);
    }

    public SignalCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignalCombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // Must come after super.init(), which installs the default renderer and would otherwise
        // overwrite this one.
        mRenderer = new SignalCombinedChartRenderer(this, mAnimator, mViewPortHandler);
    }
}
