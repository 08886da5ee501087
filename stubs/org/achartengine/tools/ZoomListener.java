/*
 * Stand-in for the AChartEngine charting library, which no registry reachable here serves.
 * Own code, written from the calls that Pag2 makes; it holds only the members that are called.
 */
package org.achartengine.tools;

/**
 * Told after a zoom button has narrowed or widened the chart's ranges.
 */
public interface ZoomListener {
    void zoomApplied(ZoomEvent e);

    void zoomReset();
}
