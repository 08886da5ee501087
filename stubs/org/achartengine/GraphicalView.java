/*
 * Stand-in for the AChartEngine charting library, which no registry reachable here serves.
 * Own code, written from the calls that Pag2 makes; it holds only the members that are called.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A line chart on the whole view: the renderer's x and y ranges map onto the view's width and
 * height. With pan on, a one-finger drag moves the ranges; with zoom on, the "+" and "-" buttons in
 * the bottom-right corner narrow or widen them about their centre. With both off, a tap is the
 * view's own click, and getCurrentSeriesAndPoint() gives the point nearest to where it went down.
 */
public class GraphicalView extends View {
    /** A point farther than this from the finger, in pixels, is not picked. */
    private static final double PICK_DISTANCE = 20;
    /** Each zoom step divides (in) or multiplies (out) both ranges by this. */
    private static final double ZOOM_RATE = 1.5;

    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final List<PanListener> mPanListeners = new ArrayList<>();
    /** Each zoom listener with the axes, x and y, whose zoom it is told of. */
    private final Map<ZoomListener, boolean[]> mZoomListeners = new LinkedHashMap<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Side of each zoom button, in pixels: 40 dp. */
    private final float mButtonSize;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
        mButtonSize = 40 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * This invalidates at once, so it must run on the UI thread; AChartEngine's repaint posts the
     * invalidate through a Handler and can be called from any thread.
     */
    public void repaint() {
        invalidate();
    }

    public void addPanListener(PanListener listener) {
        mPanListeners.add(listener);
    }

    public void addZoomListener(ZoomListener listener, boolean onXAxis, boolean onYAxis) {
        mZoomListeners.put(listener, new boolean[]{onXAxis, onYAxis});
    }

    /**
     * The point of any series nearest on screen to the last finger-down position, or null when
     * none lies within PICK_DISTANCE.
     */
    public SeriesSelection getCurrentSeriesAndPoint() {
        SeriesSelection nearest = null;
        double nearestDistance = PICK_DISTANCE;
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double distance = Math.hypot(toScreenX(series.getX(i)) - mDownX, toScreenY(series.getY(i)) - mDownY);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = new SeriesSelection(series.getX(i), series.getY(i));
                }
            }
        }
        return nearest;
    }

    private float toScreenX(double x) {
        return (float) ((x - mRenderer.getXAxisMin()) * getWidth() / (mRenderer.getXAxisMax() - mRenderer.getXAxisMin()));
    }

    private float toScreenY(double y) {
        return (float) (getHeight() - (y - mRenderer.getYAxisMin()) * getHeight() / (mRenderer.getYAxisMax() - mRenderer.getYAxisMin()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Axis bounds are used exactly as set and the chart fills the whole view, so bounds left
        // at 0 divide by zero; AChartEngine fits unset bounds to the data and keeps margins for
        // the axes.
        int width = getWidth();
        int height = getHeight();
        float labelsSize = mRenderer.getLabelsTextSize();
        canvas.drawColor(mRenderer.getMarginsColor());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);

        // Custom labels, each with its grid line, then the evenly spaced value labels.
        mPaint.setTextSize(labelsSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
            float x = toScreenX(label.getKey());
            if (mRenderer.isShowCustomTextGrid()) {
                mPaint.setColor(mRenderer.getGridColor());
                canvas.drawLine(x, 0, x, height, mPaint);
            }
            mPaint.setColor(mRenderer.getXLabelsColor());
            canvas.drawText(label.getValue(), x, height - labelsSize, mPaint);
        }
        for (Map.Entry<Double, String> label : mRenderer.getYTextLabels().entrySet()) {
            float y = toScreenY(label.getKey());
            if (mRenderer.isShowCustomTextGrid()) {
                mPaint.setColor(mRenderer.getGridColor());
                canvas.drawLine(0, y, width, y, mPaint);
            }
            drawYLabel(canvas, label.getValue(), y);
        }
        double xMin = mRenderer.getXAxisMin(), xMax = mRenderer.getXAxisMax();
        double yMin = mRenderer.getYAxisMin(), yMax = mRenderer.getYAxisMax();
        mPaint.setColor(mRenderer.getXLabelsColor());
        for (int i = 0; i < mRenderer.getXLabels(); i++) {
            double x = xMin + (i + 0.5) * (xMax - xMin) / mRenderer.getXLabels();
            canvas.drawText(String.format(Locale.US, "%.2f", x), toScreenX(x), height - labelsSize, mPaint);
        }
        for (int i = 0; i < mRenderer.getYLabels(); i++) {
            double y = yMin + (i + 0.5) * (yMax - yMin) / mRenderer.getYLabels();
            drawYLabel(canvas, String.format(Locale.US, "%.2f", y), toScreenY(y));
        }

        // Each series as a line, with a shape at each point when its renderer has one.
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(s);
            mPaint.setColor(seriesRenderer.getColor());
            mPaint.setStrokeWidth(seriesRenderer.getLineWidth());
            mPaint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            float lastX = 0, lastY = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = toScreenX(series.getX(i));
                float y = toScreenY(series.getY(i));
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, mPaint);
                }
                if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
                    canvas.drawCircle(x, y, seriesRenderer.getLineWidth(), mPaint);
                }
                if (seriesRenderer.isDisplayChartValues()) {
                    canvas.drawText(String.format(Locale.US, "%.2f", series.getY(i)), x, y - labelsSize, mPaint);
                }
                lastX = x;
                lastY = y;
            }
            if (mRenderer.isShowLegend()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(series.getTitle(), labelsSize * 2, height - labelsSize * (3 + s), mPaint);
                mPaint.setTextAlign(Paint.Align.CENTER);
            }
        }

        // Chart title at the top, x title at the bottom, y title turned along the left side.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(mRenderer.getLabelsColor());
        mPaint.setTextSize(mRenderer.getChartTitleTextSize());
        canvas.drawText(mRenderer.getChartTitle(), width / 2f, mRenderer.getChartTitleTextSize(), mPaint);
        mPaint.setTextSize(mRenderer.getAxisTitleTextSize());
        canvas.drawText(mRenderer.getXTitle(), width / 2f, height - 2, mPaint);
        canvas.save();
        canvas.rotate(-90, mRenderer.getAxisTitleTextSize(), height / 2f);
        canvas.drawText(mRenderer.getYTitle(), mRenderer.getAxisTitleTextSize(), height / 2f, mPaint);
        canvas.restore();

        if (zoomButtonsShown()) {
            // Only zoom in and out are drawn; AChartEngine also offers a button that fits the
            // chart and calls each listener's zoomReset, which this stub never calls.
            drawButton(canvas, "+", width - 2 * mButtonSize, height - mButtonSize);
            drawButton(canvas, "-", width - mButtonSize, height - mButtonSize);
        }
    }

    private void drawYLabel(Canvas canvas, String text, float y) {
        mPaint.setColor(mRenderer.getYLabelsColor(0));
        canvas.save();
        canvas.rotate(mRenderer.getYLabelsAngle(), mRenderer.getLabelsTextSize(), y);
        canvas.drawText(text, mRenderer.getLabelsTextSize(), y, mPaint);
        canvas.restore();
    }

    private void drawButton(Canvas canvas, String text, float left, float top) {
        mPaint.setColor(Color.LTGRAY);
        canvas.drawRect(left + 2, top + 2, left + mButtonSize - 2, top + mButtonSize - 2, mPaint);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(mButtonSize * 0.7f);
        canvas.drawText(text, left + mButtonSize / 2f, top + mButtonSize * 0.75f, mPaint);
    }

    private boolean zoomButtonsShown() {
        return (mRenderer.isZoomXEnabled() || mRenderer.isZoomYEnabled()) && mRenderer.isZoomButtonsVisible();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first finger is read, so there is no two-finger pinch zoom as AChartEngine's
        // touch handler has.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        }
        boolean zoomEnabled = mRenderer.isZoomXEnabled() || mRenderer.isZoomYEnabled();
        if (mRenderer.isClickEnabled() || !(mRenderer.isPanEnabled() || zoomEnabled)) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                if (zoomButtonsShown() && mDownY >= getHeight() - mButtonSize && mDownX >= getWidth() - 2 * mButtonSize) {
                    mDragging = false;
                    zoom(mDownX < getWidth() - mButtonSize ? ZOOM_RATE : 1 / ZOOM_RATE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging && mRenderer.isPanEnabled()) {
                    pan(event.getX() - mLastX, event.getY() - mLastY);
                }
                break;
            default:
                mDragging = false;
                break;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    /**
     * Moves both ranges so that the chart follows a drag of dx, dy pixels.
     */
    private void pan(float dx, float dy) {
        double xShift = -dx * (mRenderer.getXAxisMax() - mRenderer.getXAxisMin()) / getWidth();
        double yShift = dy * (mRenderer.getYAxisMax() - mRenderer.getYAxisMin()) / getHeight();
        mRenderer.setXAxisMin(mRenderer.getXAxisMin() + xShift);
        mRenderer.setXAxisMax(mRenderer.getXAxisMax() + xShift);
        mRenderer.setYAxisMin(mRenderer.getYAxisMin() + yShift);
        mRenderer.setYAxisMax(mRenderer.getYAxisMax() + yShift);
        for (PanListener listener : mPanListeners) {
            listener.panApplied();
        }
        repaint();
    }

    /**
     * Divides each range that zoom is on for by rate, about its centre.
     */
    private void zoom(double rate) {
        boolean onX = mRenderer.isZoomXEnabled();
        boolean onY = mRenderer.isZoomYEnabled();
        if (onX) {
            double centre = (mRenderer.getXAxisMin() + mRenderer.getXAxisMax()) / 2;
            double half = (mRenderer.getXAxisMax() - mRenderer.getXAxisMin()) / 2 / rate;
            mRenderer.setXAxisMin(centre - half);
            mRenderer.setXAxisMax(centre + half);
        }
        if (onY) {
            double centre = (mRenderer.getYAxisMin() + mRenderer.getYAxisMax()) / 2;
            double half = (mRenderer.getYAxisMax() - mRenderer.getYAxisMin()) / 2 / rate;
            mRenderer.setYAxisMin(centre - half);
            mRenderer.setYAxisMax(centre + half);
        }
        // The event is empty here; AChartEngine's ZoomEvent also tells whether it zoomed in and by
        // what rate.
        ZoomEvent event = new ZoomEvent();
        for (Map.Entry<ZoomListener, boolean[]> entry : mZoomListeners.entrySet()) {
            if ((onX && entry.getValue()[0]) || (onY && entry.getValue()[1])) {
                entry.getKey().zoomApplied(event);
            }
        }
        repaint();
    }
}
