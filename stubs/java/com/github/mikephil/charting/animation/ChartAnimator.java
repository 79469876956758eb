// Stand-in for MPAndroidChart's ChartAnimator (not served): the chart hands one to its renderer;
// this plain chart has no animations, so it holds nothing.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
}
