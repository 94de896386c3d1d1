/*
 * Shows readings for one item whose id and name arrive in the launching intent. loadData fetches
 * them; result1 becomes a line chart with one point per x label, and result2 becomes a list of
 * rows. setData draws the chart and highlights the last point, which through onValueSelected fills
 * the time and value labels. Tapping a point updates those labels, and tapping empty space
 * restores the previous highlight.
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

/**
 * 电费明细
 */
public class ElecDetailsActivity extends BaseActivity implements OnChartValueSelectedListener {

    private TextView powerView;
    private TextView timeView;
    private LineChart chart;
    /**
     * Last highlight reported by the chart, re-applied by onNothingSelected so tapping empty space
     * does not clear the shown selection.
     */
    private Highlight highlight;
    private String id;
    private LinearLayout listView;

    /**
     * Parallel lists: times[i] is the label for the entry with x index i, so a selected entry's
     * getXIndex looks up its time.
     */
    private List<String> times = new ArrayList<String>();
    private List<Entry> entries = new ArrayList<Entry>();

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elec_details);
        // The id is sent with the request; the name only sets the title.
        id = getIntent().getStringExtra("id");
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
        chart.setOnChartValueSelectedListener(this);

        chart.setDragDecelerationFrictionCoef(0.9f);

// enable dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(false);

        chart.animateX(2500);

        // Legend and all three axes are turned off, so the chart shows only the line and the
        // highlight.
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

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        highlight = h;
        // The value is rounded to a whole number for display, e.g. 12.6 shows as 13.
        timeView.setText(times.get(e.getXIndex()));
        powerView.setText(Math.round(e.getVal()) + "");
    }

    @Override
    public void onNothingSelected() {
        // The false flag redraws the highlight without calling onValueSelected again, so the
        // labels keep their text.
        chart.highlightValue(highlight, false);
    }

    /**
     * 加载数据。
     */
    private void loadData() {
        DataUtils.elecminuterecordElecService(id, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONObject data = response.getJSONObject("data");
                JSONArray result1 = data.getJSONArray("result1");
                // Both lists are cleared before refilling so a reload does not append to old
                // points; entry i uses i as its x index to match times.
                times.clear();
                entries.clear();
                for (int i = 0; i < result1.length(); i++) {
                    JSONObject result = result1.getJSONObject(i);
                    times.add(result.getString("x"));
                    entries.add(new Entry((float) result.getDouble("y"), i));
                }
                setData();

                JSONArray result2 = data.getJSONArray("result2");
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

    /**
     * Removes earlier rows, then inflates one row per map showing its time, metermode and hdpower
     * values, with no recycling.
     */
    private void showList(List<Map<String, Object>> list) {
        listView.removeAllViews();
        for (Map<String, Object> map : list) {
            View view = getLayoutInflater().inflate(R.layout.item_consume_details, listView, false);
            TextView timeView = (TextView) view.findViewById(R.id.item_time);
            TextView nameView = (TextView) view.findViewById(R.id.item_name);
            TextView moneyView = (TextView) view.findViewById(R.id.item_money);
            timeView.setText(map.get("time").toString());
            nameView.setText(map.get("metermode").toString());
            moneyView.setText(map.get("hdpower").toString());
            listView.addView(view);
        }
    }


    private void setData() {

// create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(entries, "DataSet 1");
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

        // create a data object with the datasets
        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        // The labels in times become the chart's x values, so x indexes line up with positions in
        // times.
        LineData data = new LineData(times, dataSets);
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(9f);

        // set data
        chart.setData(data);
        // Highlighting the last index with the callback flag true runs onValueSelected, so the
        // labels start on the latest reading.
        chart.highlightValue(new Highlight(times.size() - 1,0),true);
        chart.invalidate();
    }
}
