// Stand-in for MPAndroidChart v3.0 (com.github.mikephil.charting, not on Maven Central): the chart's xaxis (not drawn by this stand-in).
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
}
