/*
 * Turns an ordered map of label to value, such as the seven-day word counts built from the word
 * book, into one line data set on an MPAndroidChart line chart, attaches the selection listener
 * and redraws the chart.
 */
package com.tormevex.etool.chart;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fills a line chart from an ordered map of day label ("MM-dd") to value.
 */
public class ChatUtils {

    public static void initChart(Map<String, Object> stat, LineChart chart, Context context,
                                 OnChartValueSelectedListener listener) {
        List<String> labels = new ArrayList<String>();
        List<Entry> entries = new ArrayList<Entry>();
        for (Map.Entry<String, Object> day : stat.entrySet()) {
            Object value = day.getValue();
            // The x index is the number of labels added so far, which is the entry's place in the
            // map's iteration order; a value that is not a Number plots as 0, so counts 3 then 0
            // give points (x 0, 3) and (x 1, 0).
            entries.add(new Entry(value instanceof Number ? ((Number) value).floatValue() : 0f, labels.size()));
            labels.add(day.getKey());
        }
        chart.setData(new LineData(labels, new LineDataSet(entries, "")));
        chart.setOnChartValueSelectedListener(listener);
        chart.invalidate();
    }
}
