/*
 * Shows one device's minute-by-minute record as a two-line chart and a list of control events. The
 * device is passed in as a JSON string extra, parsed into a map, and its aiid is sent in a single
 * request on create. The reply's result1 fills three parallel lists, time labels, temperature
 * values and power values, which drive the chart, and result2 becomes one inflated row per event.
 * Selecting a point on the chart writes that point's time, temperature and power into the three
 * text views above it.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AircRecordActivity extends BaseActivity implements OnChartValueSelectedListener {

    protected int getBackViewId() {
        return R.id.back;
    }

    private Gson gson = new Gson();
    /**
     * Parsed from the content extra; only its aiid entry is read here.
     */
    private Map<String, Object> airc;
    private TextView timeView;
    private TextView tempView;
    private TextView powerView;
    private LineChart chart;
    private LinearLayout listView;

    /**
     * Kept in step: index i holds the x label, the y1 entry and the y2 entry of the i-th record,
     * and each Entry's x index is i.
     */
    private List<String> times = new ArrayList<String>();
    private List<Entry> lEntries = new ArrayList<Entry>();
    private List<Entry> rEntries = new ArrayList<Entry>();
    /**
     * Last highlight passed to onValueSelected, restored when a tap selects nothing.
     */
    private Highlight highlight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.airc_record);

        String content = getIntent().getStringExtra("content");
        airc = gson.fromJson(content, new TypeToken<Map<String, Object>>(){}.getType());

        timeView = (TextView) findViewById(R.id.airc_record_time);
        tempView = (TextView) findViewById(R.id.airc_record_temp);
        powerView = (TextView) findViewById(R.id.airc_record_power);
        chart = (LineChart) findViewById(R.id.airc_record_chart);
        listView = (LinearLayout) findViewById(R.id.airc_record_list);

        chart.setDoubleTapToZoomEnabled(false);
        chart.setNoDataText("暂无数据");
        chart.setTouchEnabled(true);
        chart.setDrawBorders(false);
        chart.setDescription("");
        chart.setOnChartValueSelectedListener(this);
        chart.setDragDecelerationFrictionCoef(0.9f);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);
        chart.setPinchZoom(false);

        chart.animateX(2500);

        Legend l = chart.getLegend();
        l.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);

        // The left axis carries y1, shown with a degree sign, fixed to -25 through 45; the right
        // axis carries y2, shown in watts, fixed from 0 to 4000. Both are hidden, so the limits
        // only scale the lines.
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setAxisMaxValue(45f);
        leftAxis.setStartAtZero(false);
        leftAxis.setAxisMinValue(-25f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setAxisMaxValue(4000f);
        rightAxis.setStartAtZero(true);

        loadData();
    }

    private void loadData() {
        DataUtils.aircminuterecordAircService(airc.get("aiid").toString(), new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONObject data = response.getJSONObject("data");
                JSONArray result1 = data.getJSONArray("result1");
                // Cleared first so a repeated load replaces the series instead of appending to it.
                times.clear();
                lEntries.clear();
                rEntries.clear();
                for(int i=0; i<result1.length(); i++) {
                    JSONObject result = result1.getJSONObject(i);
                    times.add(result.getString("x"));
                    lEntries.add(new Entry((float) result.getDouble("y1"), i));
                    rEntries.add(new Entry((float) result.getDouble("y2"), i));
                }
                // The chart is built before the list, so a parse error on result2 after this still
                // leaves the chart drawn.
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

    @Override
    public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
        this.highlight = highlight;
        // The x index of the tapped entry indexes all three lists; this works because each series
        // has one entry per record at the same index.
        timeView.setText(times.get(entry.getXIndex()));
        tempView.setText(lEntries.get(entry.getXIndex()).getVal() + "℃");
        powerView.setText(rEntries.get(entry.getXIndex()).getVal() + "W");
    }

    @Override
    public void onNothingSelected() {
        // Re-applies the stored highlight without calling the listener, so the selection and the
        // text views keep showing the previous point.
        chart.highlightValue(highlight, false);
    }

    private void setData() {
        LineDataSet set1 = new LineDataSet(lEntries, "DataSet 1");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawCubic(true);
        set1.setDrawCircles(false);
        set1.setColor(Color.WHITE);
        set1.setLineWidth(2f);
        set1.setHighLightColor(getResources().getColor(R.color.login_splitter));

        LineDataSet set2 = new LineDataSet(rEntries, "DataSet 2");
        set2.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set2.setDrawCubic(true);
        set2.setDrawCircles(false);
        set2.setColor(Color.RED);
        set2.setLineWidth(2f);
        set2.setHighLightColor(getResources().getColor(R.color.login_splitter));

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        // set2 goes in first, so data set index 0 is the y2 line on the right axis.
        dataSets.add(set2);
        dataSets.add(set1);

        LineData data = new LineData(times, dataSets);
        data.setDrawValues(false);
        chart.setData(data);
        // Preselects x index 19 of data set 0, and passing true calls onValueSelected so the text
        // views are filled for that point.
        chart.highlightValue(new Highlight(19, 0), true);
        chart.invalidate();
    }

    private void showList(List<Map<String, Object>> list) {
        // Old rows are removed so a reload does not stack rows from both replies.
        listView.removeAllViews();
        for (Map<String, Object> m : list) {
            // Inflated against listView without attaching, so the layout params come from the
            // parent and addView below attaches it once.
            View view = getLayoutInflater().inflate(R.layout.item_airc_control, listView, false);
            TextView time = (TextView) view.findViewById(R.id.item_time);
            TextView state = (TextView) view.findViewById(R.id.item_state);
            TextView temp = (TextView) view.findViewById(R.id.item_temp);
            TextView power = (TextView) view.findViewById(R.id.item_power);
            TextView human = (TextView) view.findViewById(R.id.item_human);

            time.setText(m.get("time").toString());
            state.setText(m.get("aircmode").toString());
            temp.setText(m.get("airctemp").toString());
            power.setText(m.get("hdpower").toString());
            human.setText(m.get("airchum").toString());
            listView.addView(view);
        }
    }
}
