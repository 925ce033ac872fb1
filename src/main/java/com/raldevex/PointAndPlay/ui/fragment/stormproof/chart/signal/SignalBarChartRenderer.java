/*
 * Draws one bar data set for the signal chart in the same steps as the library bar renderer:
 * optional full-height shadows, buffer fill, pixel transform, then one rectangle per bar. A bar
 * whose top and bottom land on the same pixel is raised slightly so it stays visible. Only raised
 * bars get the data set's border.
 */
package com.raldevex.PointAndPlay.ui.fragment.stormproof.chart.signal;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class SignalBarChartRenderer extends BarChartRenderer {

    /**
     * Reused for every shadow. After the transform, top and bottom are overwritten with the
     * content bounds.
     */
    private RectF mBarShadowRectBuffer = new RectF();

    public SignalBarChartRenderer(BarDataProvider chart,
                                  ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

        final boolean drawBorder = dataSet.getBarBorderWidth() > 0.f;

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        // draw the bar shadow before the values
        if (mChart.isDrawBarShadowEnabled()) {
            mShadowPaint.setColor(dataSet.getBarShadowColor());

            BarData barData = mChart.getBarData();

            final float barWidth = barData.getBarWidth();
            final float barWidthHalf = barWidth / 2.0f;
            float x;

            // During an X animation only the first fraction of entries gets a shadow: 10 entries
            // at phaseX 0.35 give ceil(3.5) = 4.
            for (int i = 0, count = Math.min(
                            (int) Math.ceil((float) (dataSet.getEntryCount()) * phaseX),
                            dataSet.getEntryCount());
                 i < count; i++) {

                BarEntry e = dataSet.getEntryForIndex(i);

                x = e.getX();

                mBarShadowRectBuffer.left = x - barWidthHalf;
                mBarShadowRectBuffer.right = x + barWidthHalf;

                trans.rectValueToPixel(mBarShadowRectBuffer);

                // Entries run in X order, so a shadow ending left of the view is skipped and one
                // starting past its right edge ends the loop.
                if (!mViewPortHandler.isInBoundsLeft(mBarShadowRectBuffer.right))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(mBarShadowRectBuffer.left))
                    break;

                mBarShadowRectBuffer.top = mViewPortHandler.contentTop();
                mBarShadowRectBuffer.bottom = mViewPortHandler.contentBottom();

                c.drawRect(mBarShadowRectBuffer, mShadowPaint);
            }
        }

        // initialize the buffer
        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());

        buffer.feed(dataSet);

        // Feed leaves four chart-unit values per bar (left, top, right, bottom), and this call
        // maps them to pixels in place, so j steps by 4 and j / 4 is the entry index.
        trans.pointValuesToPixel(buffer.buffer);

        final boolean isSingleColor = dataSet.getColors().size() == 1;

        if (isSingleColor) {
            mRenderPaint.setColor(dataSet.getColor());
        }

        for (int j = 0; j < buffer.size(); j += 4) {

            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                continue;

            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                break;

            // With several colours, each bar uses the index-based getColor, which SignalBarDataSet
            // overrides for zero values.
            if (!isSingleColor) {
                // Set the color for the currently drawn value.
                mRenderPaint.setColor(dataSet.getColor(j / 4));
            }

            // Zero pixel height means the value sits on the axis. The top is pulled up by its
            // pixel position divided by the Y range, so a top at 400 px with a range of 100 lifts
            // it 4 px.
            boolean isZeroBarHeight = (buffer.buffer[j + 3] - buffer.buffer[j + 1] == 0);
            if (isZeroBarHeight) {
                float barHeight = buffer.buffer[j + 1] / (mChart.getYChartMax() - mChart.getYChartMin());
                buffer.buffer[j + 1] -= barHeight;
            }

            c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2],
                    buffer.buffer[j + 3], mRenderPaint);

            // Only raised zero-height bars get the border, and only when the data set's border
            // width is above zero.
            if (drawBorder && isZeroBarHeight) {
                c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2],
                        buffer.buffer[j + 3], mBarBorderPaint);
            }
        }
    }
}
