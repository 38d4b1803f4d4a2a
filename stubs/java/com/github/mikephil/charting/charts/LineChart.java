package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Stand-in for the chart library's LineChart (not served by any registry): a plain view that
 * draws its lines over the x labels, with the left axis's labels and grid, the right axis when
 * enabled, and a description. It does not zoom or drag.
 */
public class LineChart extends View {
    private static final int Y_LABELS = 5;

    private LineData data;
    private String description = "Description";
    private int gridBackgroundColor = 0xFFF0F0F0;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** The value range of the y axis: {min, max}, widened when all values are equal. */
    public float[] getYRange() {
        float min = data.getYMin();
        float max = data.getYMax();
        if (axisLeft.isStartAtZeroEnabled()) {
            min = Math.min(0, min);
        }
        if (max <= min) {
            max = min + 1;
        }
        return new float[]{min, max};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getXVals() == null || data.getXVals().isEmpty()) {
            return;
        }
        float textSize = Utils.convertDpToPixel(10f);
        paint.setTextSize(textSize);
        float[] range = getYRange();
        float left = axisLeft.isEnabled() ? paint.measureText(axisLeft.getFormattedLabel(range[1])) : 0;
        float right = getWidth() - (axisRight.isEnabled() ? paint.measureText(axisRight.getFormattedLabel(range[1])) : 0);
        boolean bottomLabels = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float top = bottomLabels ? textSize : textSize * 2;
        float bottom = getHeight() - (bottomLabels ? textSize * 2 : textSize);
        if (right <= left || bottom <= top) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(gridBackgroundColor);
        canvas.drawRect(left, top, right, bottom, paint);

        // y labels and horizontal grid lines
        for (int i = 0; i < Y_LABELS; i++) {
            float value = range[0] + (range[1] - range[0]) * i / (Y_LABELS - 1);
            float y = bottom - (bottom - top) * i / (Y_LABELS - 1);
            paint.setColor(axisLeft.getGridColor());
            paint.setStrokeWidth(1f);
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(axisLeft.getAxisLineColor());
            if (axisLeft.isEnabled()) {
                canvas.drawText(axisLeft.getFormattedLabel(value), 0, y + textSize / 2, paint);
            }
            if (axisRight.isEnabled()) {
                canvas.drawText(axisRight.getFormattedLabel(value), right, y + textSize / 2, paint);
            }
        }
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(left, top, left, bottom, paint);
        }

        // x labels
        List<String> xVals = data.getXVals();
        float step = xVals.size() > 1 ? (right - left) / (xVals.size() - 1) : 0;
        float labelY = bottomLabels ? bottom + textSize * 1.5f : top - textSize / 2;
        for (int i = 0; i < xVals.size(); i += xAxis.getLabelsToSkip() + 1) {
            String label = xVals.get(i);
            float w = paint.measureText(label);
            float x = left + step * i - w / 2;
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                x = Math.max(left, Math.min(x, right - w));
            }
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawText(label, x, labelY, paint);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(axisLeft.getGridColor());
                canvas.drawLine(left + step * i, top, left + step * i, bottom, paint);
            }
        }

        // the lines
        for (LineDataSet set : data.getDataSets()) {
            float prevX = 0, prevY = 0;
            boolean first = true;
            for (Entry e : set.getEntries()) {
                float x = left + step * e.getXIndex();
                float y = bottom - (e.getVal() - range[0]) / (range[1] - range[0]) * (bottom - top);
                if (!first) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(set.getLineWidth());
                    paint.setColor(set.getColor());
                    canvas.drawLine(prevX, prevY, x, y, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleSize(), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(x, y, set.getCircleSize() / 2, paint);
                }
                prevX = x;
                prevY = y;
                first = false;
            }
        }

        if (!TextUtils.isEmpty(description)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF000000);
            canvas.drawText(description, right - paint.measureText(description), bottom - textSize / 2, paint);
        }
    }
}
