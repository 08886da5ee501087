/*
 * Stand-in for the AChartEngine charting library, which no registry reachable here serves.
 * Own code, written from the calls that Pag2 makes; it holds only the members that are called.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of one chart. The series at index i is drawn with the renderer at index i.
 */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> mSeries = new ArrayList<>();

    public void addSeries(int index, XYSeries series) {
        mSeries.add(index, series);
    }

    public void clear() {
        mSeries.clear();
    }

    public int getSeriesCount() {
        return mSeries.size();
    }

    public XYSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }
}
