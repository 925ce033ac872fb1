// Stand-in for MPAndroidChart 3.0.x (LineChartRenderer): draws each line data set as straight
// segments between its entries.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends DataRenderer {
    protected LineDataProvider mChart;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mRenderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            int count = set.getEntryCount();
            if (count < 2) continue;
            float[] pts = new float[(count - 1) * 4];
            for (int i = 0; i < count - 1; i++) {
                Entry from = set.getEntryForIndex(i);
                Entry to = set.getEntryForIndex(i + 1);
                // MPAndroidChart scales y by the animator's y phase and can draw circles and fill;
                // this stub uses the raw values and ignores the animator.
                pts[i * 4] = from.getX();
                pts[i * 4 + 1] = from.getY();
                pts[i * 4 + 2] = to.getX();
                pts[i * 4 + 3] = to.getY();
            }
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            c.drawLines(pts, mRenderPaint);
        }
    }
}
