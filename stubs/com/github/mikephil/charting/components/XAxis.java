/*
 * Small stand-in for MPAndroidChart's XAxis, which no registry here serves: it keeps the settings
 * the app makes.
 */
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition { BOTTOM }

    private float granularity;
    private boolean granularityEnabled;
    private XAxisPosition position;

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        this.granularityEnabled = enabled;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
