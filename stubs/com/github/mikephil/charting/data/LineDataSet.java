/*
 * Small stand-in for MPAndroidChart's LineDataSet, which no registry here serves. The styling
 * setters that the app calls keep their values; LineChart draws in the line width.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Entries, a label and a line width for LineChart; unlike MPAndroidChart, the text-size, circle
 * and cubic setters only store values nothing reads.
 */
public class LineDataSet implements ILineDataSet {
    private List<Entry> entries;
    private String label;
    private float lineWidth = 1f, valueTextSize, circleRadius, cubicIntensity, circleHoleRadius;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setCubicIntensity(float cubicIntensity) {
        this.cubicIntensity = cubicIntensity;
    }

    public void setCircleHoleRadius(float circleHoleRadius) {
        this.circleHoleRadius = circleHoleRadius;
    }
}
