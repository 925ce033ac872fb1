// Stand-in for MPAndroidChart 3.0.x (XAxis); the stand-in draws no x axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public void setXOffset(float xOffset) {
    }
}
