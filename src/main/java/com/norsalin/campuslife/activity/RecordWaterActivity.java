/*
 * Shows one water meter's usage for a chosen year as a bar chart, plus a summary and row list for
 * one chosen month. The meter list arrives as JSON in the launching intent, and two spinners set
 * hdid and year. Each spinner selection calls loadData, which fills the parallel months and
 * barEntries lists; setBarData then highlights the last bar. Highlighting that bar fires the chart
 * listener, which sets month from months and calls loadMonthData to fill the summary views and the
 * list. So a meter and a year must be set before any month detail is requested.
 */
package com.norsalin.campuslife.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvivex.network.Request;
import com.renvivex.utils.F;
import com.renvivex.utils.S;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水费回放
 */
public class RecordWaterActivity extends BaseActivity {

    /**
     * Offers the three years built in setSpinner; the chosen one is kept in year.
     */
    private Spinner yearSpinner;
    /**
     * Lists the "hdname" of each entry in waters in the same order, so a spinner position is also
     * an index into waters.
     */
    private Spinner meterSpinner;
    private BarChart barChart;
    /**
     * Shows the "usedsum" of the selected month's summary; monthView below shows its "date".
     */
    private TextView monthMoneyView;
    private TextView monthView;
    /**
     * Holds one inflated row per detail item of the selected month; showMonthList empties and
     * rebuilds it.
     */
    private LinearLayout listView;

    /**
     * Null until a meter is picked; loadData does nothing while it is null.
     */
    private String hdid = null;
    /**
     * Meter entries parsed from the intent; each map supplies "hdname" for the spinner and "hdid"
     * for requests.
     */
    private List<Map<String,Object>> waters = new ArrayList<>();

    /**
     * Null until a year is picked in yearSpinner; like hdid, it gates loadData.
     */
    private String year;
    /**
     * Label of the selected bar, looked up in months by the bar's x index and sent to the month
     * detail request.
     */
    private String month;
    /**
     * Parallel with barEntries: index i holds the label for the bar whose x index is i. Both are
     * cleared and refilled on each successful year load.
     */
    private List<String> months = new ArrayList<>();
    private List<BarEntry> barEntries = new ArrayList<BarEntry>();

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_water);

        // The "content" extra is a JSON array of objects; Gson turns each object into a map that
        // setSpinner and the meter listener read.
        String content = getIntent().getStringExtra("content");
        Gson gson = new Gson();
        List<Map<String,Object>> jwaters = gson.fromJson(content,new TypeToken<List<Map<String,Object>>>(){}.getType());
        waters.addAll(jwaters);

        yearSpinner = (Spinner) findViewById(R.id.record_elec_year);
        meterSpinner = (Spinner) findViewById(R.id.record_elec_elec);
        barChart = (BarChart) findViewById(R.id.record_elec_barchart);
        monthMoneyView = (TextView) findViewById(R.id.record_elec_month_money);
        monthView = (TextView) findViewById(R.id.record_elec_month_date);
        listView = (LinearLayout) findViewById(R.id.record_elec_list);

        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDrawBorders(false);
        barChart.setDrawBarShadow(false);
        // Selecting a bar maps its x index back to a month label and loads that month. Tapping
        // empty space re-highlights the last selected bar without calling the listener, so the
        // current month stays selected.
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            private Highlight highlight;
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                this.highlight = highlight;
                month = months.get(entry.getXIndex());
                loadMonthData();
            }

            @Override
            public void onNothingSelected() {
                barChart.highlightValue(highlight,false);
            }
        });

        barChart.setDescription("");
        barChart.setNoDataText("暂无数据");
        barChart.setMaxVisibleValueCount(60);
        barChart.setPinchZoom(false);
        // 是否展示网格线
        barChart.setDrawGridBackground(false);
        XAxis barChartXAxis = barChart.getXAxis();
        barChartXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        barChartXAxis.setDrawGridLines(false);
        barChartXAxis.setTextColor(getResources().getColor(R.color.font_gray));
        barChartXAxis.setTextSize(9f);
        // Zero skipped labels means every month under a bar gets its label.
        barChartXAxis.setLabelsToSkip(0);
        // 不绘制坐标轴
        barChartXAxis.setDrawAxisLine(false);

        // Both Y axes and the legend are hidden, so the chart shows only bars and month labels.
        YAxis barChartAxisLeft = barChart.getAxisLeft();
        barChartAxisLeft.setEnabled(false);

        YAxis barChartAxisRight = barChart.getAxisRight();
        barChartAxisRight.setEnabled(false);

        Legend barChartLegend = barChart.getLegend();
        barChartLegend.setEnabled(false);

        // Runs last because it needs the views and waters filled in. Spinners normally report
        // their initial selection after layout, which is how the first load starts without user
        // action.
        setSpinner();
    }

    /**
     * 加载某一个水表某一年的数据
     */
    private void loadData() {
        // The first spinner callback to fire finds the other value still null and returns. The
        // second one, with both values set, sends the request.
        if (hdid == null || year == null) return;
        DataUtils.waterusedviewWaterService(hdid,year,new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                // Each element of result1 gives a "date" label and a "used" value. Element i
                // becomes the bar with x index i, so months.get(i) is its label.
                JSONObject data = response.getJSONObject("data");
                JSONArray result1 = data.getJSONArray("result1");

                // 柱状图数据准备
                months.clear();
                barEntries.clear();
                for (int i = 0 ; i < result1.length(); i++) {
                    JSONObject result = result1.getJSONObject(i);
                    months.add(result.getString("date"));
                    BarEntry barEntry = new BarEntry((float) result.getDouble("used"), i);
                    barEntries.add(barEntry);
                }

                setBarData();
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg,JSONObject response) throws JSONException{
                Toast.show(errorMsg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取数据失败");
            }
        });
    }

    /**
     * Replaces the chart data with one dataset built from barEntries, labelled by months, and
     * redraws. It then highlights the last bar with the listener flag set, so the latest month's
     * detail loads. For example, with twelve entries, x index 11 is highlighted and month becomes
     * months.get(11).
     */
    private void setBarData() {
        BarDataSet set1 = new BarDataSet(barEntries, "DataSet");
        // Leaves 45 percent of each bar's slot as a gap, giving narrow bars.
        set1.setBarSpacePercent(45f);
        // 设置条形颜色
        set1.setColor(getResources().getColor(R.color.font_blue));
        // 不绘制数据
        set1.setDrawValues(false);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1); // add the datasets

        BarData data = new BarData(months, dataSets);
        data.setValueTextSize(10f);
        barChart.setData(data);
        barChart.invalidate();
        barChart.highlightValue(new Highlight(months.size()-1,0),true);
    }

    /**
     * Fills both spinners and wires their listeners, which store year or hdid and then call
     * loadData.
     */
    private void setSpinner() {
        final String[] mItems;
        mItems = new String[3];
        // The current timestamp is formatted to a date string, then parsed back with a calendar in
        // the Asia/Shanghai zone. If parsing fails, the device's current time is used instead.
        String time = F.Date.format(S.getTimeStamp(),"yyyy-MM-dd");
        Date date;
        try {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // 设置时区 时区不同对时间影响
            formatter.setCalendar(Calendar.getInstance(TimeZone
                    .getTimeZone("Asia/Shanghai")));
            date = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }

        // 当前年份及之前两年
        for (int i = 0; i < 3; i++) {
            Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
            ca.setTime(date); // 设置时间为当前时间
            ca.add(Calendar.YEAR, -i); // i年前的时间
            Date yearDate = ca.getTime();
            // Date.getTime() is in milliseconds and is divided by 1000 to get seconds before
            // formatting.
            double timeStamp = yearDate.getTime() / 1000.0;
            mItems[i] = F.Date.format(timeStamp,"yyyy");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.item_spinner, mItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(adapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The chosen year string is sent as-is in the year request.
                year = mItems[pos];
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Built in the same order as waters, so pos in the meter listener picks the matching
        // entry.
        final String[] meterNames = new String[waters.size()];
        for (int i = 0; i < waters.size(); i++) {
            Map<String,Object> water = waters.get(i);
            meterNames[i] = water.get("hdname").toString();
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,R.layout.item_spinner, meterNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        meterSpinner.setAdapter(arrayAdapter);
        meterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Map<String, Object> water = waters.get(pos);
                // Switching meters keeps the chosen year and reloads that year for the new meter.
                hdid = water.get("hdid").toString();
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



    }


    /**
     * 加载某一个月份的数据
     */
    private void loadMonthData() {
        DataUtils.wateruseddetailWaterService(hdid,year,month,new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONObject data = response.getJSONObject("data");
                JSONArray result1 = data.getJSONArray("result1");
                // Only the first element of result1 is read; any further elements are ignored.
                JSONObject summary = result1.getJSONObject(0);

                monthView.setText(summary.getString("date"));
                monthMoneyView.setText(summary.getString("usedsum"));
                JSONArray result2 = data.getJSONArray("result2");

                showMonthList(F.Json.jsonArray2List(result2));
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg,JSONObject response) throws JSONException{
                Toast.show(errorMsg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取数据失败");
            }
        });
    }

    /**
     * Empties the container before adding rows, so an empty list leaves it blank instead of
     * showing the previous month's rows. Each map's "date" and "used" values fill one inflated
     * row.
     */
    private void showMonthList(List<Map<String, Object>> list) {
        listView.removeAllViews();
        for (Map<String,Object> item : list) {
            View view = getLayoutInflater().inflate(R.layout.item_record_airc_elec, listView, false);
            TextView time = (TextView) view.findViewById(R.id.item_time);
            TextView used = (TextView) view.findViewById(R.id.item_elec);
            time.setText(item.get("date").toString());
            used.setText(item.get("used").toString());
            listView.addView(view);
        }
    }

}
