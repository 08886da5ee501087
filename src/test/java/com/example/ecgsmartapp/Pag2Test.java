/*
 * Drives the ECG viewer Pag2 on synthetic recordings. Each test writes sine or ramp samples at FS
 * as rec.txt, optionally with a settings line, and opens the recording through MainActivity's
 * list. Filters are judged by amplitude, which measures the filtered vector after its start-up
 * transient. The chart is driven by touch events converted from data to pixel coordinates, while
 * the gain, marker, arrow and clear buttons are clicked directly. The chart holds every second
 * sample, so sample n is chart point n/2, which the pick and filter checks rely on.
 */
package com.example.ecgsmartapp;

import static com.example.ecgsmartapp.AppStarter.FS;
import static com.example.ecgsmartapp.AppStarter.openPag2;
import static com.example.ecgsmartapp.AppStarter.sine;
import static com.example.ecgsmartapp.AppStarter.writeRecording;
import static com.example.ecgsmartapp.AppStarter.writeSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Pag2Test {
    /**
     * 6000 samples at 600 Hz are 10 s of signal.
     */
    private static final int SAMPLES = 6000;

    private static Pag2 open(double[] samples) throws Exception {
        // The file name never changes, so a second open in a test overwrites the first recording
        // and rereads the settings.
        writeRecording("rec.txt", samples);
        return openPag2("rec.txt");
    }

    private static void filter(Pag2 pag2, int itemId) {
        // The button must show its popup before the item can be fired on the latest popup.
        pag2.button_filter2.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
    }

    /** Amplitude of the filtered signal over its second half, from its RMS. */
    private static double amplitude(Pag2 pag2) {
        double[] filtered = pag2.vector_low_high_pass_filtered;
        double sum = 0;
        // Only the second half counts, which skips the filters' start-up transient: for 6000
        // samples that is indexes 3000 to 5999.
        for (int i = filtered.length / 2; i < filtered.length; i++) {
            sum += filtered[i] * filtered[i];
        }
        // A sine of amplitude A has RMS A/√2, so the square root of twice the mean square gives A
        // back: 1 for a unit sine that passes untouched.
        return Math.sqrt(2 * sum / (filtered.length - filtered.length / 2));
    }

    private static void touch(Pag2 pag2, int action, double x, double y) {
        pag2.mChart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) x, (float) y, 0));
    }

    /** A finger down and up where the point (x, y) of the chart is drawn. */
    private static void tapChartAt(Pag2 pag2, double x, double y) {
        double width = pag2.mChart.getWidth();
        double height = pag2.mChart.getHeight();
        // Linear map from the axis range onto the whole chart view, so an x at the middle of the
        // range lands at width/2; screen y grows downward, hence height minus.
        double screenX = (x - pag2.mRenderer.getXAxisMin()) * width / (pag2.mRenderer.getXAxisMax() - pag2.mRenderer.getXAxisMin());
        double screenY = height - (y - pag2.mRenderer.getYAxisMin()) * height / (pag2.mRenderer.getYAxisMax() - pag2.mRenderer.getYAxisMin());
        touch(pag2, MotionEvent.ACTION_DOWN, screenX, screenY);
        touch(pag2, MotionEvent.ACTION_UP, screenX, screenY);
        // Runs anything the tap posted to the main looper before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** P1 or P2, then a tap on the curve at that sample. */
    private static void pick(Pag2 pag2, View button, int sample) {
        button.performClick();
        // The curve's y at that sample comes from chart point sample/2, so the tap lands on the
        // drawn curve.
        tapChartAt(pag2, sample, pag2.xSeries.getY(sample / 2));
    }

    /** A tap on the chart's "+" zoom button, in its bottom-right corner. */
    private static void zoomIn(Pag2 pag2) {
        touch(pag2, MotionEvent.ACTION_DOWN, pag2.mChart.getWidth() - 60, pag2.mChart.getHeight() - 20);
        touch(pag2, MotionEvent.ACTION_UP, pag2.mChart.getWidth() - 60, pag2.mChart.getHeight() - 20);
    }

    /** The grid's 0.2 s by 0.5 mV cells are square on the chart. */
    private static void assertSquareCells(Pag2 pag2) {
        // FS * 0.2 = 120 samples per 0.2 s cell, so a 3000-sample range is 25 cells across, and
        // the cell width in pixels is the graph layout's width over that count; the height works
        // the same way with 0.5 mV cells.
        double cellWidth = pag2.layout_graph.getWidth() / ((pag2.mRenderer.getXAxisMax() - pag2.mRenderer.getXAxisMin()) / (FS * 0.2));
        double cellHeight = pag2.layout_graph.getHeight() / ((pag2.mRenderer.getYAxisMax() - pag2.mRenderer.getYAxisMin()) / 0.5);
        assertEquals(cellWidth, cellHeight, 1e-6);
    }

    @Test
    public void opensARecordingFilteredAndDrawn() throws Exception {
        // Offset 3 on a 1 Hz sine over 10 whole periods: the sine itself averages to 0, so a zero
        // mean shows the offset was taken out of the loaded vector.
        Pag2 pag2 = open(sine(0.5, 1, 3, SAMPLES));

        double mean = 0;
        for (double sample : pag2.vector) {
            mean += sample / pag2.vector.length;
        }
        assertEquals(0, mean, 1e-9);
        // 6000 samples give 3000 chart points.
        assertEquals(SAMPLES / 2, pag2.xSeries.getItemCount());
        assertEquals("rec.txt;     LowPass = 40 Hz - baseline removed", pag2.mRenderer.getChartTitle());
        assertEquals(pag2.layout_graph, pag2.mChart.getParent());
        // Null means no toast at all, since this recording is below the size warning.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordingOver18000SamplesGivesAToast() throws Exception {
        // 18001 samples is one past 18000, which is 30 s at 600 Hz.
        open(sine(0.5, 1, 0, 18001));

        assertEquals("File dimension high! The App may slow down!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsChooseTheNotchAndBaselineRemoval() throws Exception {
        writeSettings("1 60 1 500");
        Pag2 pag2 = open(sine(1, 60, 0, SAMPLES));
        assertEquals("rec.txt;     LowPass = 40 Hz - baseline removed ; 60 Hz notch", pag2.mRenderer.getChartTitle());
        // The 60 Hz notch from the settings reduces the 60 Hz sine below 0.001.
        assertTrue(amplitude(pag2) < 0.001);

        // With notch 00 the title has no notch and no baseline removal, wandering_id is 0, and the
        // 40 Hz low-pass alone leaves more than 0.1 of the 60 Hz sine.
        writeSettings("2 00 1 500");
        pag2 = open(sine(1, 60, 0, SAMPLES));
        assertEquals("rec.txt;     LowPass = 40 Hz  ", pag2.mRenderer.getChartTitle());
        assertEquals(0, pag2.wandering_id);
        assertTrue(amplitude(pag2) > 0.1);
    }

    @Test
    public void aRecordingUnder40SamplesIsStillDrawn() throws Exception {
        Pag2 pag2 = open(sine(0.5, 1, 0, 30));

        assertEquals(pag2.layout_graph, pag2.mChart.getParent());
        // 30 samples give 15 points: fewer than 40 samples are still drawn, and the gain buttons
        // still work.
        assertEquals(15, pag2.xSeries.getItemCount());
        pag2.button_gain_plus.performClick();
        assertEquals("Gain: x1.5", pag2.tx_gain.getText().toString());
    }

    @Test
    public void filterMenuRefiltersAndTitlesWhatIsApplied() throws Exception {
        Pag2 pag2 = open(sine(1, 10, 0, SAMPLES));
        List<Double> before = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            before.add(pag2.xSeries.getY(i));
        }

        filter(pag2, R.id.filter1_2);

        assertEquals("rec.txt;  No digital filter   ", pag2.mRenderer.getChartTitle());
        assertEquals(SAMPLES / 2, pag2.xSeries.getItemCount());
        // With no filter, chart point 20 is exactly raw sample 40, and it differs from what the
        // default filtering drew before.
        assertEquals(pag2.vector[40], pag2.xSeries.getY(20), 1e-12);
        assertFalse(before.get(20) == pag2.xSeries.getY(20));

        filter(pag2, R.id.filter6_2);
        filter(pag2, R.id.filter14_2);
        // The second pick adds the notch to the high-pass chosen first, and the title names both.
        assertEquals("rec.txt;   HighPass = 1 Hz ,   ;  50 Hz notch", pag2.mRenderer.getChartTitle());
    }

    @Test
    public void notchAndMovingAverageTakeOut50Hz() throws Exception {
        writeSettings("2 50 1 500");
        Pag2 pag2 = open(sine(1, 50, 0, SAMPLES));
        // "2 50 1 500" turns on the 50 Hz notch, so a 50 Hz sine falls below 0.001.
        assertTrue(amplitude(pag2) < 0.001);

        filter(pag2, R.id.filter16_2);
        // This item brings the 50 Hz sine back to full amplitude 1.
        assertEquals(1, amplitude(pag2), 0.01);

        filter(pag2, R.id.filter12_2);
        // The moving average takes it down to rounding level, far below what the notch left.
        assertTrue(amplitude(pag2) < 1e-9);
    }

    @Test
    public void lowPassKeeps10HzAndCuts100Hz() throws Exception {
        Pag2 pag2 = open(sine(1, 10, 0, SAMPLES));
        // 10 Hz lies under the 40 Hz low-pass and keeps amplitude 1 within 0.001; 100 Hz falls
        // below 0.05.
        assertEquals(1, amplitude(pag2), 0.001);

        pag2 = open(sine(1, 100, 0, SAMPLES));
        assertTrue(amplitude(pag2) < 0.05);
    }

    @Test
    public void highPassTakesOutADrift() throws Exception {
        double[] drift = new double[SAMPLES];
        for (int i = 0; i < SAMPLES; i++) {
            // A ramp of 0.5 mV per second, reaching 5 at 10 s; the default low-pass keeps it, so
            // the measured amplitude exceeds 1.
            drift[i] = 0.5 * i / FS;
        }
        Pag2 pag2 = open(drift);
        assertTrue(amplitude(pag2) > 1);

        // filter6_2 is the 1 Hz high-pass, as the title in the filter-menu test shows, and it
        // removes the ramp.
        filter(pag2, R.id.filter6_2);
        assertTrue(amplitude(pag2) < 0.001);
    }

    @Test
    public void everyHighPassKeeps10HzAtUnitGain() throws Exception {
        Pag2 pag2 = open(sine(1, 10, 0, SAMPLES));
        // Each high-pass item is applied in turn, and each must leave the 10 Hz sine at amplitude
        // 1 within 2e-4.
        for (int itemId : new int[]{R.id.filter2_2, R.id.filter3_2, R.id.filter4_2, R.id.filter5_2, R.id.filter6_2}) {
            filter(pag2, itemId);
            assertEquals(1, amplitude(pag2), 2e-4);
        }
    }

    @Test
    public void gainButtonsRedrawTheCurveScaled() throws Exception {
        Pag2 pag2 = open(sine(0.5, 1, 0, SAMPLES));
        double y = pag2.xSeries.getY(100);

        pag2.button_gain_plus.performClick();

        assertEquals("Gain: x1.5", pag2.tx_gain.getText().toString());
        // Gain scales the drawn point to 1.5 times the earlier y, and the minus button brings it
        // back; the two labels differ in spacing.
        assertEquals(1.5 * y, pag2.xSeries.getY(100), 1e-12);
        pag2.button_gain_minus.performClick();
        assertEquals("Gain: x 1.0", pag2.tx_gain.getText().toString());
        assertEquals(y, pag2.xSeries.getY(100), 1e-12);
    }

    @Test
    public void gainButtonsStopAtHalfAndFive() throws Exception {
        Pag2 pag2 = open(sine(0.5, 1, 0, SAMPLES));

        // One step down from 1.0 reaches 0.5, the floor, and disables the minus button.
        pag2.button_gain_minus.performClick();
        assertFalse(pag2.button_gain_minus.isEnabled());
        assertEquals(0.5, pag2.gain_x, 0);

        // Nine steps of 0.5 from 0.5 reach 5.0, the ceiling; plus stays enabled until the last of
        // them.
        for (int i = 0; i < 9; i++) {
            assertTrue(pag2.button_gain_plus.isEnabled());
            pag2.button_gain_plus.performClick();
        }
        assertFalse(pag2.button_gain_plus.isEnabled());
        assertTrue(pag2.button_gain_minus.isEnabled());
        assertEquals(5, pag2.gain_x, 0);
    }

    @Test
    public void twoPicksGiveDxAndDy() throws Exception {
        // A 0.5 Hz sine of amplitude 0.5 is 0 at sample 600 (1 s) and -0.5 at sample 900 (1.5 s).
        Pag2 pag2 = open(sine(0.5, 0.5, 0, SAMPLES));

        pick(pag2, pag2.get_1, 600);
        assertEquals("", pag2.edit_1.getText().toString());
        assertEquals(View.GONE, pag2.get_1.getVisibility());
        pick(pag2, pag2.get_2, 900);

        // 300 samples at 600 Hz are 500 ms, and the y values differ by 0.5 mV.
        assertEquals("dX=500 [ms],    dY=0.5 [mV]", pag2.edit_1.getText().toString());
        assertEquals(600, pag2.x_1, 0);
        assertEquals(900, pag2.x_2, 0);
        assertEquals(4, pag2.point_12.getItemCount());
        assertEquals(View.VISIBLE, pag2.p2left.getVisibility());
    }

    @Test
    public void aTapAwayFromTheCurveSelectsNoPoint() throws Exception {
        Pag2 pag2 = open(sine(0.2, 1, 0, SAMPLES));

        pag2.get_1.performClick();
        // With amplitude 0.2, a tap at 90% of the y-axis maximum is off the curve, so no point is
        // taken and P1 stays offered.
        tapChartAt(pag2, 600, pag2.mRenderer.getYAxisMax() * 0.9);

        assertEquals("no point selected", pag2.edit_1.getText().toString());
        assertEquals(0, pag2.done_1);
        assertEquals(View.VISIBLE, pag2.get_1.getVisibility());
        assertEquals(0, pag2.point_12.getItemCount());
    }

    @Test
    public void arrowsMoveAMarkerBy3Samples() throws Exception {
        Pag2 pag2 = open(sine(0.5, 0.5, 0, SAMPLES));
        pick(pag2, pag2.get_1, 600);
        pick(pag2, pag2.get_2, 900);

        pag2.p1right.performClick();
        // One arrow step is 3 samples, from 600 to 603, and the marker's y is the filtered sample
        // less PQ_interp at that index.
        assertEquals(603, pag2.x_1, 0);
        assertEquals(pag2.vector_low_high_pass_filtered[603] - pag2.PQ_interp[603], pag2.y_1, 1e-12);
        // 297 samples are 495 ms; after P2 moves to 897, the 294 samples between the markers are
        // 490 ms.
        assertTrue(pag2.edit_1.getText().toString().startsWith("dX=495 [ms]"));

        pag2.p2left.performClick();
        assertEquals(897, pag2.x_2, 0);
        assertTrue(pag2.edit_1.getText().toString().startsWith("dX=490 [ms]"));
    }

    @Test
    public void clearRemovesBothMarkers() throws Exception {
        Pag2 pag2 = open(sine(0.5, 0.5, 0, SAMPLES));
        pick(pag2, pag2.get_1, 600);
        pick(pag2, pag2.get_2, 900);
        View row = (View) pag2.clear1.getParent();
        assertTrue(pag2.clear1.getWidth() > 0);
        // clear1 must be laid out with some width inside its row, so it can be tapped on screen.
        assertTrue(pag2.clear1.getLeft() >= 0 && pag2.clear1.getRight() <= row.getWidth());

        pag2.clear1.performClick();

        assertEquals(0, pag2.point_12.getItemCount());
        assertEquals("", pag2.edit_1.getText().toString());
        assertEquals(View.VISIBLE, pag2.get_1.getVisibility());
        assertEquals(View.VISIBLE, pag2.get_2.getVisibility());
        assertEquals(View.GONE, pag2.p1left.getVisibility());
        assertEquals(View.GONE, pag2.p2right.getVisibility());
    }

    @Test
    public void panAndZoomRecomputeTheGrid() throws Exception {
        Pag2 pag2 = open(sine(0.5, 1, 0, SAMPLES));
        double xCentre = (pag2.mRenderer.getXAxisMin() + pag2.mRenderer.getXAxisMax()) / 2;
        // Samples per pixel converts the drag distance into a shift of the x range.
        double samplesPerPixel = (pag2.mRenderer.getXAxisMax() - pag2.mRenderer.getXAxisMin()) / pag2.mChart.getWidth();

        touch(pag2, MotionEvent.ACTION_DOWN, 200, 100);
        touch(pag2, MotionEvent.ACTION_MOVE, 100, 100);
        touch(pag2, MotionEvent.ACTION_UP, 100, 100);

        // Dragging 100 pixels to the left moves the view later by 100 pixels' worth of samples.
        assertEquals(xCentre + 100 * samplesPerPixel, (pag2.mRenderer.getXAxisMin() + pag2.mRenderer.getXAxisMax()) / 2, 1e-6);
        assertSquareCells(pag2);

        zoomIn(pag2);
        zoomIn(pag2);

        // Two zoom-ins bring the x range under 5 s, which is 3000 samples.
        assertTrue(pag2.mRenderer.getXAxisMax() - pag2.mRenderer.getXAxisMin() < FS * 5);
        assertSquareCells(pag2);
        List<Double> labelled = new ArrayList<>();
        for (Map.Entry<Double, String> label : pag2.mRenderer.getXTextLabels().entrySet()) {
            if (!label.getValue().isEmpty()) {
                labelled.add(label.getKey());
            }
        }
        assertTrue(labelled.size() > 1);
        for (int i = 1; i < labelled.size(); i++) {
            // Labelled x ticks stay 120 samples, 0.2 s, apart after zooming.
            assertEquals(FS * 0.2, labelled.get(i) - labelled.get(i - 1), 1e-6);
        }
        assertEquals("0.5", pag2.mRenderer.getYTextLabels().get(0.503));
    }
}
