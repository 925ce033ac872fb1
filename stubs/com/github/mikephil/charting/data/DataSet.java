// Stand-in for MPAndroidChart 3.0.x (DataSet): a list of entries with its colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected List<T> mValues;
    protected List<Integer> mColors = new ArrayList<>();

    /** The label names the set in a legend, which the stand-in does not draw. */
    public DataSet(List<T> values, String label) {
        mValues = values;
        mColors.add(Color.GRAY);
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public boolean addEntry(T e) {
        return mValues.add(e);
    }

    /** All sets are plotted against the left axis. */
    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return YAxis.AxisDependency.LEFT;
    }

    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int color : colors) mColors.add(color);
    }

    @Override
    public List<Integer> getColors() {
        return mColors;
    }

    @Override
    public int getColor() {
        return mColors.get(0);
    }

    /** Entries take the colours in turn. */
    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    /** The stand-in draws no value labels. */
    public void setDrawValues(boolean enabled) {
    }
}
