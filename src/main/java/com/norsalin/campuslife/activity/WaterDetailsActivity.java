/*
 * Shows a water meter's per-minute flow as a line chart plus a list of records. onCreate reads the
 * "id" and "name" intent extras, sets up the chart with legend, axes and description hidden, then
 * calls loadData. The server reply fills the parallel times and entries lists from result1, which
 * setData turns into the chart, and showList turns each result2 row into a list item. Selecting a
 * point writes its time and rounded flow into the header, and clearing the selection restores the
 * last highlight.
 */
package com.norsalin.campuslife.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.network.Request;
import com.renvivex.utils.F;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterDetailsActivity extends BaseActivity implements OnChartValueSelectedListener {
    private TextView timeView;
    private TextView powerView;
    private LineChart chart;
    private LinearLayout listView;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_details);
        // Must be read before loadData runs at the end of onCreate, because the request uses it.
        id=getIntent().getStringExtra("id");
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getIntent().getStringExtra("name"));
        timeView = (TextView) findViewById(R.id.elec_details_time);
        powerView = (TextView) findViewById(R.id.elec_details_power);
        chart = (LineChart) findViewById(R.id.elec_details_chart);
        listView = (LinearLayout) findViewById(R.id.elec_details_list);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setNoDataText("暂无数据");
        chart.setTouchEnabled(true);
        chart.setDrawBorders(false);
        chart.setDescription("");
        // This activity receives selections, including the one setData makes itself, which fills
        // the header views.
        chart.setOnChartValueSelectedListener(this);
        chart.setDragDecelerationFrictionCoef(0.9f);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(false);
        chart.animateX(2500);
        Legend l = chart.getLegend();
        l.setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        loadData();
    }

    private String id;
    /**
     * Last selection, kept so onNothingSelected can re-apply it; null until the first selection.
     */
    private Highlight highlight;
    /**
     * Parallel to entries: times.get(i) is the label of the entry with x-index i.
     */
    private List<String> times = new ArrayList<>();

    @Override
    public void onValueSelected(Entry entry, int i, Highlight highlight) {
        this.highlight = highlight;
        // The entry's x-index can index times directly because loadData builds both lists with the
        // same counter.
        timeView.setText(times.get(entry.getXIndex()));
        // Rounded to a whole number before display, e.g. 12.6 shows as "13L/m".
        powerView.setText(Math.round(entry.getVal()) + "L/m");
    }

    // Keep the last selection highlighted instead of clearing it
    @Override
    public void onNothingSelected() {
        chart.highlightValue(highlight, false);
    }

    private List<Entry> entries = new ArrayList<>();

    private void loadData() {
        DataUtils.waterminuterecordWaterService(id, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONObject data=response.getJSONObject("data");
                JSONArray result1=data.getJSONArray("result1");
                // Both lists are cleared together so a reload neither appends to old points nor
                // shifts their index alignment.
                times.clear();
                entries.clear();
                for (int i=0;i<result1.length();i++) {
                    JSONObject result=result1.getJSONObject(i);
                    times.add(result.getString("x"));
                    // The value comes from "y" and the x-index is the loop position, matching the
                    // label added at the same index.
                    entries.add(new Entry((float)result.getDouble("y"),i));
                }
                // The chart is drawn before result2 is read, so a reply without result2 still
                // shows the chart before the JSON error.
                setData();
                JSONArray result2=data.getJSONArray("result2");
                // Each converted row is expected to carry the keys time, watermode and curflow,
                // which showList reads.
                showList(F.Json.jsonArray2List(result2));
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                Toast.show(errorMsg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取数据失败");
            }
        });
    }

    private void showList(List<Map<String, Object>> list) {
        // Old rows are removed first so repeated loads replace the list instead of extending it.
        listView.removeAllViews();
        for (Map<String, Object> item : list) {
            View view = getLayoutInflater().inflate(R.layout.item_consume_details, listView, false);
            TextView time = (TextView) view.findViewById(R.id.item_time);
            TextView name = (TextView) view.findViewById(R.id.item_name);
            TextView money = (TextView) view.findViewById(R.id.item_money);
            // A row lacking any of these keys yields null here, and toString then throws.
            time.setText(item.get("time").toString());
            name.setText(item.get("watermode").toString());
            money.setText(item.get("curflow").toString());
            listView.addView(view);
        }
    }

    private void setData() {
        LineDataSet set1;
        // The label is never shown because the legend is disabled in onCreate.
        set1 = new LineDataSet(entries, "DataSet 1");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);
        set1.setColor(Color.WHITE);
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setFillAlpha(65);
        set1.setFillColor(ColorTemplate.getHoloBlue());
        set1.setHighLightColor(getResources().getColor(R.color.login_splitter));
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);
        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        // The times list supplies the x labels, one per entry, so label and point counts match.
        LineData data = new LineData(times, dataSets);
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(9f);
        chart.setData(data);
        // Selects the newest point, e.g. with 30 points x-index 29, and passing true runs
        // onValueSelected, so the header shows the latest reading without a tap.
        chart.highlightValue(new Highlight(times.size() - 1, 0), true);
        chart.invalidate();
    }
}
