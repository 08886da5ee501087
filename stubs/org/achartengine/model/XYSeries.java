/*
 * Stand-in for the AChartEngine charting library, which no registry reachable here serves.
 * Own code, written from the calls that Pag2 makes; it holds only the members that are called.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of (x, y) points, drawn in the order they were added.
 */
public class XYSeries {
    private final String mTitle;
    private final List<double[]> mPoints = new ArrayList<>();

    public XYSeries(String title) {
        mTitle = title;
    }

    public void add(double x, double y) {
        mPoints.add(new double[]{x, y});
    }

    public void clear() {
        mPoints.clear();
    }

    public String getTitle() {
        return mTitle;
    }

    public int getItemCount() {
        return mPoints.size();
    }

    public double getX(int index) {
        return mPoints.get(index)[0];
    }

    public double getY(int index) {
        return mPoints.get(index)[1];
    }
}
