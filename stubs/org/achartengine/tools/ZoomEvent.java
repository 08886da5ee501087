/*
 * Stand-in for the AChartEngine charting library, which no registry reachable here serves.
 * Own code, written from the calls that Pag2 makes; it holds only the members that are called.
 */
package org.achartengine.tools;

/**
 * One zoom step: in or out, and the rate by which each range was divided.
 */
public class ZoomEvent {
    public final boolean zoomIn;
    public final double rate;

    public ZoomEvent(boolean zoomIn, double rate) {
        this.zoomIn = zoomIn;
        this.rate = rate;
    }
}
