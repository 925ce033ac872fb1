// Stand-in for MPAndroidChart 3.0.x (Legend); the stand-in draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
