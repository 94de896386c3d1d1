/*
 * Shows a year of spending: a spinner offers the current year and the two before it, and picking
 * one fetches the year's totals, a per-month bar chart and one month's records. Selecting a bar
 * fetches that month's details, which replace the month header and the record list. The year and
 * month fields are the shared state: the spinner writes year, bar selection writes month, and both
 * requests and the filter popup read them. The months and monthMoneys lists are kept
 * index-aligned, so chart x position i, label i and entry i describe the same month.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvivex.network.Request;
import com.renvivex.utils.F;
import com.renvivex.utils.S;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.norsalin.campuslife.type.FilterType;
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

public class ConsumeDetailsActivity extends BaseActivity {

    private Spinner spinner;
    private TextView allView;
    private TextView cashView;
    private TextView relationView;

    private BarChart barChart;
    private ImageView screenView;
    private TextView monthMoneyView;
    private TextView monthView;
    private LinearLayout listView;

    /**
     * Built once in loadMenu and shown by the screen icon's click listener, so loadMenu must run
     * before that icon can be tapped.
     */
    private PopupMenu popupMenu;
    private Menu menu;

    /**
     * Set only by the spinner listener and then sent with every request and with the filter
     * screen's intent.
     */
    private String year;
    /**
     * Set only from a selected bar's label, so it stays null until the chart first highlights a
     * bar.
     */
    private String month;
    /**
     * Bar labels: each label is the server's month value with a trailing month character added,
     * e.g. date "3" becomes label "3月".
     */
    private List<String> months = new ArrayList<String>();
    /**
     * Bar heights: entry i carries that month's total at x index i, matching months.get(i); both
     * lists are cleared and refilled together.
     */
    private List<BarEntry> monthMoneys = new ArrayList<BarEntry>();

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consume_details);
        spinner = (Spinner) findViewById(R.id.record_details_spinner);

        allView = (TextView) findViewById(R.id.record_details_money_all);
        cashView = (TextView) findViewById(R.id.record_details_money_cash);
        relationView = (TextView) findViewById(R.id.record_details_money_relation);

        barChart = (BarChart) findViewById(R.id.record_details_barchart);
        screenView = (ImageView) findViewById(R.id.record_details_screen);
        screenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });
        monthMoneyView = (TextView) findViewById(R.id.record_details_month_money);
        monthView = (TextView) findViewById(R.id.record_details_month_date);
        listView = (LinearLayout) findViewById(R.id.record_details_list);

        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDrawBorders(false);
        barChart.setDrawBarShadow(false);//每个的底部是否添加阴影
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            // Remembers the last selected bar so that tapping empty chart space re-highlights it
            // rather than leaving no bar selected.
            private Highlight highlight;
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                this.highlight = highlight;
                // strip the trailing month character from the label
                ConsumeDetailsActivity.this.month = months.get(entry.getXIndex()).substring(0,months.get(entry.getXIndex()).length()-1);
                loadMonthData();
            }
            @Override
            public void onNothingSelected() {
                // Passing false re-highlights without firing onValueSelected again, so no extra
                // month request is made.
                barChart.highlightValue(highlight,false);
            }
        });

        barChart.setDescription("");
        barChart.setMaxVisibleValueCount(60);
        barChart.setPinchZoom(false);//是否支持所有维度缩放
        barChart.setDrawGridBackground(false);
        barChart.setNoDataText("暂无数据");

        XAxis barChartXAxis = barChart.getXAxis();
        barChartXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        barChartXAxis.setDrawGridLines(false);
        barChartXAxis.setTextColor(getResources().getColor(R.color.font_gray));
        barChartXAxis.setTextSize(9);
        // Zero skipped labels means every month's label is drawn under its bar.
        barChartXAxis.setLabelsToSkip(0);//X坐标间隔个数
        barChartXAxis.setDrawAxisLine(false);

        YAxis barChartAxisLeft = barChart.getAxisLeft();
        barChartAxisLeft.setEnabled(false);
        YAxis barChartAxisRight = barChart.getAxisRight();
        barChartAxisRight.setEnabled(false);
        Legend barChartLegend = barChart.getLegend();
        barChartLegend.setEnabled(false);

        loadMenu();
        setSpinner();
    }

    /**
     * Fetches the chosen year's data and fills the whole screen from four arrays in the response;
     * an empty result1 or result3 makes getJSONObject(0) throw JSONException.
     */
    private void loadData() {
        DataUtils.usedviewPayService(year, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject jsonObject) throws JSONException {
                JSONObject data = jsonObject.getJSONObject("data");
                // Only the first element of result1 is read; it holds the all, cash and relation
                // totals.
                JSONObject result1 = data.getJSONArray("result1").getJSONObject(0);
                allView.setText(result1.getString("usedall"));
                cashView.setText(result1.getString("usedmoney"));
                relationView.setText(result1.getString("usedrelation"));

                JSONArray result2 = data.getJSONArray("result2");
                // Both lists are cleared before refilling so a newly chosen year never keeps bars
                // from the previous one.
                months.clear();
                monthMoneys.clear();
                for (int i = 0; i < result2.length(); i++) {
                    JSONObject monthRecord = result2.getJSONObject(i);
                    months.add(monthRecord.getString("date") + "月");
                    monthMoneys.add(new BarEntry((float) monthRecord.getDouble("usedall"), i));
                }
                // Drawing the chart also highlights the last month, which fires the month request;
                // the result3 header and result4 list set below are then replaced by that
                // request's reply.
                setBarData();

                JSONObject result3 = data.getJSONArray("result3").getJSONObject(0);
                monthView.setText(result3.getString("date"));
                monthMoneyView.setText(result3.getString("usedsum"));

                JSONArray result4 = data.getJSONArray("result4");

                showMonthList(F.Json.jsonArray2List(result4));
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject jsonObject) throws JSONException {
                Toast.show(errorMsg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取数据失败");
            }
        });
    }

    /**
     * Builds the filter popup: items 1 to 4 take FilterType values as their order, and the menu
     * resource is inflated into the same menu.
     */
    private void loadMenu() {
        popupMenu = new PopupMenu(this, findViewById(R.id.record_details_screen));
        menu = popupMenu.getMenu();
        menu.add(0, 1, FilterType.BS.getValue(), FilterType.BS.getName());
        menu.add(0, 2, FilterType.BD.getValue(), FilterType.BD.getName());
        menu.add(0, 3, FilterType.XS.getValue(), FilterType.XS.getName());
        menu.add(0, 4, FilterType.XD.getValue(), FilterType.XD.getName());

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(ConsumeDetailsActivity.this, ConsumeUserActivity.class);
                intent.putExtra("year", year);
                intent.putExtra("month", month);
                // The item's order, which for the four added items is a FilterType value, is
                // passed on; the receiving screen treats 0 as invalid.
                intent.putExtra("filtertype", item.getOrder());
                startActivity(intent);
                return false;
            }
        });
    }

    /**
     * Rebuilds the chart from months and monthMoneys; the two lists must be the same length
     * because BarData pairs labels with entries by index.
     */
    private void setBarData() {
        BarDataSet set1;
        set1 = new BarDataSet(monthMoneys, "DataSet");
        set1.setBarSpacePercent(45f);
        set1.setColor(getResources().getColor(R.color.font_red));
        set1.setDrawValues(false);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);
        BarData data = new BarData(months, dataSets);
        data.setValueTextSize(10f);

        barChart.setData(data);
        // Highlights the last bar and, because the flag is true, calls onValueSelected, which sets
        // month and loads that month; with 12 months this selects x index 11.
        barChart.highlightValue(new Highlight(months.size() - 1, 0), true);
        barChart.invalidate();
    }

    /**
     * Fills the year spinner and hooks up year selection, the only place year is assigned.
     */
    private void setSpinner() {
        final String[] mItems = new String[3];
        final double t = S.getTimeStamp();
        String today = F.Date.format(t, "yyyy-MM-dd");
        Date toDay = new Date();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The day string is parsed with a calendar in the Asia/Shanghai zone, so toDay is
            // midnight of that day there; if parsing fails, toDay keeps the device's current time.
            sdf.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai")));
            toDay = sdf.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Steps back 0, 1 and 2 years from toDay, so the current year comes first and is the
        // spinner's default.
        for (int i = 0; i < 3; i++) {
            Calendar cl = Calendar.getInstance();
            cl.setTime(toDay);
            cl.add(Calendar.YEAR, -i);
            Date date = cl.getTime();
            mItems[i] = F.Date.format(date.getTime() / 1000.0, "yyyy");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, mItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only year changes here; month keeps its old value until the redrawn chart
                // highlights its last bar again.
                year = mItems[position];
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Loads one month's summary and records for the current year and month, replacing only the
     * header and the list, not the chart or the yearly totals.
     */
    private void loadMonthData() {
        DataUtils.useddetailPayService(year, month, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject jsonObject) throws JSONException {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray result1 = data.getJSONArray("result1");
                JSONObject result = result1.getJSONObject(0);
                monthView.setText(result.getString("date"));
                monthMoneyView.setText(result.getString("usedsum"));
                JSONArray result2 = data.getJSONArray("result2");
                showMonthList(F.Json.jsonArray2List(result2));
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject jsonObject) throws JSONException {
                Toast.show(errorMsg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取数据失败");
            }
        });
    }

    /**
     * Clears the list container and adds one inflated row per record, reading the date, type and
     * used keys.
     */
    private void showMonthList(List<Map<String, Object>> resultList) {
        listView.removeAllViews();
        for (Map<String, Object> map : resultList) {
            // Inflating with the parent but attachToRoot false applies the container's layout
            // params, and addView below adds each row exactly once.
            View view = getLayoutInflater().inflate(R.layout.item_consume_details, listView, false);
            TextView timeView = (TextView) view.findViewById(R.id.item_time);
            TextView nameView = (TextView) view.findViewById(R.id.item_name);
            TextView moneyView = (TextView) view.findViewById(R.id.item_money);
            timeView.setText(map.get("date").toString());
            nameView.setText(map.get("type").toString());
            nameView.setTextColor(getResources().getColor(R.color.font_blue));
            moneyView.setText(map.get("used").toString());
            moneyView.setTextColor(getResources().getColor(R.color.font_red));
            listView.addView(view);
        }
    }
}
