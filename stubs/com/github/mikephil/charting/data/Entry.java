/*
 * Small stand-in for MPAndroidChart's Entry, which no registry here serves: one point of a chart.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private float x, y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
