/*
 * Stand-in for the AChartEngine charting library, which no registry reachable here serves.
 * Own code, written from the calls that Pag2 makes; it holds only the members that are called.
 */
package org.achartengine.chart;

/**
 * The shape drawn at each point of a series.
 */
public enum PointStyle {
    /**
     * Only CIRCLE exists here; AChartEngine also has X, TRIANGLE, SQUARE, DIAMOND and POINT.
     */
    CIRCLE
}
