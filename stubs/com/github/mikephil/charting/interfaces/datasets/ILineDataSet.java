/*
 * Small stand-in for MPAndroidChart's ILineDataSet, which no registry here serves: what LineChart
 * reads to draw a set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    float getLineWidth();
}
