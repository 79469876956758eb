// Stand-in for MPAndroidChart's YAxis (not served): the left one's range scales the bars; not drawn.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
