// Stand-in for MPAndroidChart v3.0 (com.github.mikephil.charting, not on Maven Central): a value axis (not drawn by this stand-in).
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    public enum AxisDependency { LEFT, RIGHT }
}
