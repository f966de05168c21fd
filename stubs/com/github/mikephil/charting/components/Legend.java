// Stand-in for MPAndroidChart v3.0 (com.github.mikephil.charting, not on Maven Central): the chart's legend (not drawn by this stand-in).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
