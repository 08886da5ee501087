/*
 * Stand-in for the AChartEngine charting library, which no registry reachable here serves.
 * Own code, written from the calls that Pag2 makes; it holds only the members that are called.
 */
package org.achartengine.tools;

/**
 * One zoom step, handed to each ZoomListener.
 */
public class ZoomEvent {
}
