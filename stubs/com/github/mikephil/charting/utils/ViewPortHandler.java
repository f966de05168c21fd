// Stand-in for MPAndroidChart v3.0 (com.github.mikephil.charting, not on Maven Central): the chart's drawing area (type only).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
