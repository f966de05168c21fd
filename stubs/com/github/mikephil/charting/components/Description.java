// Stand-in for MPAndroidChart v3.0 (com.github.mikephil.charting, not on Maven Central): the text in the chart's corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
}
