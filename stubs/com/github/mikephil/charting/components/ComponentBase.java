// Stand-in for MPAndroidChart v3.0 (com.github.mikephil.charting, not on Maven Central): a part of the chart that can be switched off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public boolean isEnabled() { return mEnabled; }
}
