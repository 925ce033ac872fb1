// Stand-in for MPAndroidChart 3.0.x (CombinedChart): a View that draws bar and line data over
// the left y axis (grid lines and labels) through its renderer. It has no touch handling; the
// view is moved by zoom and moveViewToX only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CombinedChart extends View implements BarDataProvider, LineDataProvider {
    protected DataRenderer mRenderer;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;

    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final XAxis mXAxis = new XAxis();
    private final Legend mLegend = new Legend();
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();
    private Transformer mTransformer;
    private CombinedData mData;
    /**
     * The library's default no-data text is "No chart data available."; this stub shows "No data".
     */
    private String mNoDataText = "No data";

    public CombinedChart(Context context) {
        super(context);
        init();
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        Utils.init(getContext());
        mAnimator = new ChartAnimator();
        mViewPortHandler = new ViewPortHandler();
        mTransformer = new Transformer(mViewPortHandler);
        mRenderer = new CombinedChartRenderer(this, mAnimator, mViewPortHandler);
        mAxisPaint.setColor(Color.DKGRAY);
        mAxisPaint.setTextSize(Utils.convertDpToPixel(10f));
        mGridPaint.setColor(Color.LTGRAY);
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
    }

    public void setData(CombinedData data) {
        mData = data;
        ((CombinedChartRenderer) mRenderer).createRenderers();
        notifyDataSetChanged();
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (mData != null) mRenderer.initBuffers();
    }

    public CombinedData getCombinedData() {
        return mData;
    }

    @Override
    public BarData getBarData() {
        return mData == null ? null : mData.getBarData();
    }

    @Override
    public LineData getLineData() {
        return mData == null ? null : mData.getLineData();
    }

    private boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    /** Half a unit is added on either side, so the first and last bars show whole. */
    public float getXChartMin() {
        return hasData() ? mData.getXMin() - 0.5f : 0f;
    }

    public float getXChartMax() {
        return hasData() ? mData.getXMax() + 0.5f : 0f;
    }

    @Override
    public float getYChartMin() {
        if (mAxisLeft.isAxisMinCustom()) return mAxisLeft.getAxisMinimum();
        // Without a custom bound the range is the data's own min and max; the library's YAxis adds
        // 10% space above and below by default, which this stub leaves out.
        return hasData() ? mData.getYMin() : 0f;
    }

    @Override
    public float getYChartMax() {
        if (mAxisLeft.isAxisMaxCustom()) return mAxisLeft.getAxisMaximum();
        return hasData() ? mData.getYMax() : 0f;
    }

    /** Both axes share the range of the left one. */
    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return mTransformer;
    }

    @Override
    public boolean isInverted(YAxis.AxisDependency axis) {
        // Always false, unlike the library, which returns the chosen axis's inverted setting.
        return false;
    }

    @Override
    public boolean isDrawBarShadowEnabled() {
        // Always false; the library returns what setDrawBarShadow set, and this stub has no such
        // setter.
        return false;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /** Not drawn. */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Not drawn. */
    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    // Touch, highlight, value label, description and grid background options: the stand-in has
    // none of these features.
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void disableScroll() {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setDescription(Description description) {
    }

    /** Zooms x by scaleX around the pixel x; y is not zoomed. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        prepare();
        mViewPortHandler.zoomX(scaleX, x);
        invalidate();
    }

    /** Scrolls so that the value x is at the left edge, or as near as the data allows. */
    public void moveViewToX(float xValue) {
        if (!hasData()) return;
        prepare();
        float[] pt = {xValue, 0f};
        mTransformer.pointValuesToPixel(pt);
        mViewPortHandler.translateX(mViewPortHandler.contentLeft() - pt[0]);
        invalidate();
    }

    private String label(float value) {
        if (mAxisLeft.getValueFormatter() != null)
            return mAxisLeft.getValueFormatter().getFormattedValue(value, mAxisLeft);
        return String.valueOf(value);
    }

    private boolean drawsYLabels() {
        return mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
    }

    /** Lays out the content area beside the y labels and sets the value ranges. */
    private void prepare() {
        float pad = Utils.convertDpToPixel(8f);
        float labels = drawsYLabels() ? Math.max(mAxisPaint.measureText(label(getYChartMin())),
                mAxisPaint.measureText(label(getYChartMax()))) + pad : 0f;
        mViewPortHandler.setContentRect(getPaddingLeft() + pad + labels, getPaddingTop() + pad,
                getWidth() - getPaddingRight() - pad, getHeight() - getPaddingBottom() - pad);
        mTransformer.prepare(getXChartMin(), getXChartMax() - getXChartMin(),
                getYChartMin(), getYChartMax() - getYChartMin());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            mAxisPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mAxisPaint);
            return;
        }
        prepare();
        drawYAxis(canvas);
        canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        mRenderer.drawData(canvas);
        canvas.restore();
    }

    private void drawYAxis(Canvas canvas) {
        if (!mAxisLeft.isEnabled()) return;
        float min = getYChartMin();
        float max = getYChartMax();
        // The library treats granularity as a minimum interval and picks steps from a label count;
        // here an enabled granularity is the exact step, otherwise the range is cut into fifths,
        // so 0 to 50 gives a line every 10.
        float step = mAxisLeft.isGranularityEnabled() ? mAxisLeft.getGranularity() : (max - min) / 5f;
        float left = mViewPortHandler.contentLeft();
        mAxisPaint.setTextAlign(Paint.Align.RIGHT);
        if (step > 0) {
            float[] pt = new float[2];
            for (float v = (float) Math.ceil(min / step) * step; v <= max; v += step) {
                pt[0] = 0f;
                pt[1] = v;
                mTransformer.pointValuesToPixel(pt);
                if (mAxisLeft.isDrawGridLinesEnabled())
                    canvas.drawLine(left, pt[1], mViewPortHandler.contentRight(), pt[1], mGridPaint);
                if (drawsYLabels())
                    canvas.drawText(label(v), left - Utils.convertDpToPixel(4f), pt[1] + mAxisPaint.getTextSize() / 3f, mAxisPaint);
            }
        }
        if (mAxisLeft.isDrawAxisLineEnabled())
            canvas.drawLine(left, mViewPortHandler.contentTop(), left, mViewPortHandler.contentBottom(), mGridPaint);
    }
}
