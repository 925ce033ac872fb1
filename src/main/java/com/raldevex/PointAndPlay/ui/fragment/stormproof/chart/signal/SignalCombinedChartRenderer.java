package com.raldevex.PointAndPlay.ui.fragment.stormproof.chart.signal;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Combined renderer whose bars go through SignalBarChartRenderer, so zero-height bars stay
 * visible. Lines are drawn by the plain line renderer, above the bars.
 */
public class SignalCombinedChartRenderer extends CombinedChartRenderer {

    public SignalCombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void createRenderers() {
        mRenderers.clear();

        if (mChart.getBarData() != null)
            mRenderers.add(new SignalBarChartRenderer(mChart, mAnimator, mViewPortHandler));

        if (mChart.getLineData() != null)
            mRenderers.add(new LineChartRenderer(mChart, mAnimator, mViewPortHandler));
    }
}
