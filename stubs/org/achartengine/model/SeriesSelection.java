/*
 * Stand-in for the AChartEngine charting library, which no registry reachable here serves.
 * Own code, written from the calls that Pag2 makes; it holds only the members that are called.
 */
package org.achartengine.model;

/**
 * A point picked on the chart.
 */
public class SeriesSelection {
    private final double mXValue;
    private final double mValue;

    /**
     * AChartEngine's constructor also takes series and point index first.
     */
    public SeriesSelection(double xValue, double value) {
        mXValue = xValue;
        mValue = value;
    }

    public double getXValue() {
        return mXValue;
    }

    public double getValue() {
        return mValue;
    }
}
