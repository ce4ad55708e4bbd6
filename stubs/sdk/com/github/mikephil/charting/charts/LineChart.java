// Stand-in for MPAndroidChart 2.x (LineChart): a View that keeps the data it is given and draws
// it as a plain line, one x step per label, scaled to the largest value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private OnChartValueSelectedListener selectedListener;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x33, 0x99, 0xcc));
        paint.setStrokeWidth(3);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    /**
     * Only stores the listener; this stub handles no touches and never calls it, unlike
     * MPAndroidChart, which calls onValueSelected when a value is tapped.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectedListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LineDataSet set = data == null ? null : data.getDataSetByIndex(0);
        if (set == null || set.getYVals() == null || set.getYVals().size() < 2) {
            return;
        }
        List<Entry> entries = set.getYVals();
        float max = 0;
        for (Entry e : entries) {
            max = Math.max(max, e.getVal());
        }
        int steps = Math.max(data.getXVals() == null ? 0 : data.getXVals().size(), entries.size()) - 1;
        float pad = 10, w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        float lastX = 0, lastY = 0;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = pad + w * e.getXIndex() / steps;
            float y = pad + h - (max > 0 ? h * e.getVal() / max : 0);
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            lastX = x;
            lastY = y;
        }
    }
}
