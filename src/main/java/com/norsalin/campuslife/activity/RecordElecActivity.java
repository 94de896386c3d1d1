/*
 * Shows a chosen electricity meter's usage for one year as monthly bars, with a detail panel and
 * row list for a single month. The meters come from the intent's "content" extra. The year and
 * meter spinners write the shared fields year and hdid and call loadData, which replaces the
 * chart's series through setBarData. setBarData then highlights the final bar with the listener
 * enabled, so the chart callback picks month and calls loadMonthData, whose response fills the
 * header and the rows built by showMonthList.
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

public class RecordElecActivity extends BaseActivity {
    private Spinner yearSpinner, meterSpinner;
    /**
     * Set from the chosen meter's "hdid" value. Until the meter spinner reports a selection it is
     * null, and loadData returns without a request.
     */
    private String hdid = null;
    private String year;
    /**
     * A label copied out of months and passed unchanged to the detail request.
     */
    private String month;
    private BarChart barChart;
    private TextView monthMoneyView;
    private TextView monthView;
    private LinearLayout listView;

    /**
     * Entries parsed from the intent. Index i matches spinner position i, so a selection maps
     * straight back to its "hdid".
     */
    private List<Map<String, Object>> elecs = new ArrayList<>();
    /**
     * Filled side by side in loadData, so the bar with x index k carries the label months.get(k).
     */
    private List<String> months = new ArrayList<>();
    private List<BarEntry> barEntries = new ArrayList<>();

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.record_elec);

        String content = getIntent().getStringExtra("content");

        // The "content" extra is a JSON array of objects, and each needs "hdname" and "hdid" for
        // meterSpinner.
        List<Map<String, Object>> jelecs = new Gson().fromJson(content, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        // The meter labels and the ids sent to the server both come from these maps, each read
        // with toString() and no null check.
        elecs.addAll(jelecs);

        yearSpinner = (Spinner) findViewById(R.id.record_elec_year);
        meterSpinner = (Spinner) findViewById(R.id.record_elec_elec);

        barChart = (BarChart) findViewById(R.id.record_elec_barchart);
        monthMoneyView = (TextView) findViewById(R.id.record_elec_month_money);
        monthView = (TextView) findViewById(R.id.record_elec_month_date);
        listView = (LinearLayout) findViewById(R.id.record_elec_list);

        barChart.setDoubleTapToZoomEnabled(false);

        barChart.setDrawBorders(false);
        barChart.setDrawBarShadow(false);
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            // Remembers the most recent highlight, whether it came from a tap or from setBarData,
            // so it can be restored later.
            private Highlight highlight;

            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                this.highlight = highlight;

                // x indexes were assigned from result1 positions, the same positions used to fill
                // months, so this is the tapped bar's date label.
                month = months.get(entry.getXIndex());
                loadMonthData();
            }

            @Override
            public void onNothingSelected() {
                // keep the last selected bar highlighted
                barChart.highlightValue(highlight, false);
            }
        });

        barChart.setDescription("");
        barChart.setNoDataText("暂无数据");
        barChart.setMaxVisibleValueCount(60);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);

        XAxis barChartXAxis = barChart.getXAxis();
        barChartXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        barChartXAxis.setDrawGridLines(false);
        barChartXAxis.setTextColor(getResources().getColor(R.color.font_gray));
        barChartXAxis.setTextSize(9);
        // A skip count of zero labels every month bar on the x axis.
        barChartXAxis.setLabelsToSkip(0);
        barChartXAxis.setDrawAxisLine(false);

        YAxis barChartAxisLeft = barChart.getAxisLeft();
        barChartAxisLeft.setEnabled(false);

        YAxis barChartAxisRight = barChart.getAxisRight();
        barChartAxisRight.setEnabled(false);

        Legend barChartLegend = barChart.getLegend();
        barChartLegend.setEnabled(false);

        // Nothing is requested here; the first requests come from the spinners' selection
        // listeners.
        setSpinner();
    }

    private void loadData() {
        // Both keys are required. Whichever spinner reports first sees the other field still null
        // and returns, and the second report starts the load.
        if (hdid == null || year == null)
            return;
        DataUtils.elecusedviewElecService(hdid, year, new MyResponseHandler() {

            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONArray result1 = response.getJSONObject("data").getJSONArray("result1");
                // Clearing happens only on success, so a failed request leaves the earlier series
                // on the chart.
                months.clear();
                barEntries.clear();
                for (int i = 0; i < result1.length(); i++) {
                    JSONObject jsonObject = result1.getJSONObject(i);
                    months.add(jsonObject.getString("date"));
                    // The loop index is the x index. For example, the first object gives
                    // BarEntry(used, 0) and months.get(0) as its label.
                    barEntries.add(new BarEntry((float) jsonObject.getDouble("used"), i));
                }
                setBarData();
            }

            @Override
            protected void OnFailure(int code, String msg, JSONObject response) throws JSONException {
                Toast.show(msg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取数据失败");
            }
        });
    }

    private void setBarData() {
        BarDataSet set1 = new BarDataSet(barEntries, "DataSet");
        // Reserves 45 percent of each bar's slot as spacing.
        set1.setBarSpacePercent(45f);
        set1.setColor(getResources().getColor(R.color.font_blue));
        set1.setDrawValues(false);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        // months provides the x-axis labels, one per bar index.
        BarData data = new BarData(months, dataSets);
        data.setValueTextSize(10f);

        barChart.setData(data);
        barChart.invalidate();
        // select the latest month, which also loads its details
        barChart.highlightValue(new Highlight(months.size() - 1, 0), true);
    }

    private void setSpinner() {
        // Final so the anonymous year listener can read it when mapping a position to its year
        // text.
        final String[] mItems = new String[3];
        // The current timestamp is formatted as a date string and parsed back with a Shanghai
        // calendar, so the year list follows that zone's date. If parsing fails, the code falls
        // back to the device clock.
        String dateString = F.Date.format(S.getTimeStamp(), "yyyy-MM-dd");
        Date date;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai")));
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }

        // the current year and the two before it
        for (int i = 0; i < 3; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.YEAR, -i);
            Date yearDate = calendar.getTime();
            // Converts milliseconds from Date.getTime() into the seconds value that F.Date.format
            // receives.
            double time = yearDate.getTime() / (double) 1000;
            mItems[i] = F.Date.format(time, "yyyy");
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>
                (this, R.layout.item_spinner, mItems);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(arrayAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With current year Y the entries are Y, Y-1, Y-2, so the default first position
                // asks for the current year.
                year = mItems[position];
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Kept in elecs order so one spinner position indexes both arrays.
        String[] meterNames = new String[elecs.size()];
        for (int i = 0; i < elecs.size(); i++) {
            Map<String, Object> elec = elecs.get(i);
            meterNames[i] = elec.get("hdname").toString();
        }
        arrayAdapter = new ArrayAdapter<String>
                (this, R.layout.item_spinner, meterNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        meterSpinner.setAdapter(arrayAdapter);
        meterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switching meters reloads the selected year, after which setBarData reselects
                // that series' last month.
                hdid = elecs.get(position).get("hdid").toString();
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void loadMonthData() {
        // Reads hdid, year and month as they stand when called. month was just set by the chart
        // listener, the others by the spinners.
        DataUtils.elecuseddetailElecService(hdid, year, month, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONObject data = response.getJSONObject("data");
                // Only the first result1 object fills the header. result2 supplies one list row
                // per entry.
                JSONObject result1 = data.getJSONArray("result1").getJSONObject(0);
                monthView.setText(result1.getString("date"));
                monthMoneyView.setText(result1.getString("usedsum"));

                JSONArray result2 = data.getJSONArray("result2");
                showMonthList(F.Json.jsonArray2List(result2));
            }

            @Override
            protected void OnFailure(int code, String msg, JSONObject response) throws JSONException {
                Toast.show(msg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取数据失败");
            }
        });
    }

    private void showMonthList(List<Map<String, Object>> list) {
        // Removes the previous month's rows before adding new ones, so repeated selections do not
        // stack.
        listView.removeAllViews();
        for (Map<String, Object> map : list) {
            // attachToRoot false hands back the row with listView's layout params, and addView
            // then appends it explicitly.
            View view = getLayoutInflater().inflate(R.layout.item_record_airc_elec, listView, false);
            TextView time, used;
            time = (TextView) view.findViewById(R.id.item_time);
            used = (TextView) view.findViewById(R.id.item_elec);
            time.setText(map.get("date").toString());
            used.setText(map.get("used").toString());
            listView.addView(view);
        }
    }

}
