/*
 * Small stand-in for MPAndroidChart's Description, which no registry here serves: it keeps the
 * text the app sets.
 */
package com.github.mikephil.charting.components;

public class Description {
    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
