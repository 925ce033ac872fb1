// Stand-in for MPAndroidChart 3.0.x (Description); the stand-in draws no description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
