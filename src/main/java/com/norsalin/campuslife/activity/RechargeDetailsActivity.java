/*
 * Shows a year of recharge data as totals, a bar chart of monthly amounts, a pie chart and ranked
 * list of per-user amounts, and a list of individual records. Choosing a year in the spinner sets
 * year and calls loadData, which fills every view, rebuilds the popup menu of users and highlights
 * the last bar. That highlight fires the bar listener, which sets month and calls loadMonthData to
 * refresh the month summary and record list. The year and month fields and the parallel
 * label/value lists are shared between these callbacks, so month only has a value after a bar has
 * been selected. Picking a user in the popup opens RechargeUserActivity for the current year and
 * month.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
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

public class RechargeDetailsActivity extends BaseActivity {
    private Spinner spinner;
    private TextView allView, cashView, relationView;
    private BarChart barChart;
    private ImageView screenView;
    private LinearLayout monthListView, listView;
    private TextView monthMoneyView, monthView;

    private PieChart pieChart;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    /**
     * year comes from the chosen spinner item and month from the selected bar's label without its
     * suffix; both go into every request and into the intent that opens RechargeUserActivity.
     */
    private String year, month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_details);

        spinner = (Spinner) findViewById(R.id.recharge_details_spinner);
        allView = (TextView) findViewById(R.id.recharge_details_money_all);
        cashView = (TextView) findViewById(R.id.recharge_details_money_cash);
        relationView = (TextView) findViewById(R.id.recharge_details_money_relation);

        barChart = (BarChart) findViewById(R.id.recharge_details_barchart);
        screenView = (ImageView)findViewById(R.id.recharge_details_screen);
        screenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popupMenu is created by loadMenu after the year data has loaded, and each
                // successful load replaces it. Until then the tap does nothing.
                if (popupMenu != null) {
                    popupMenu.show();
                }
            }
        });

        pieChart = (PieChart) findViewById(R.id.recharge_details_month_piechart);
        monthListView = (LinearLayout)findViewById(R.id.recharge_details_month_list);
        monthMoneyView = (TextView) findViewById(R.id.recharge_details_month_money);
        monthView = (TextView) findViewById(R.id.recharge_details_month_date);

        listView = (LinearLayout)findViewById(R.id.recharge_details_list);

        //BarChart
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDrawBorders(false);
        barChart.setDrawBarShadow(false);
        // The listener keeps the last Highlight it received so onNothingSelected can restore it;
        // otherwise tapping empty chart space would clear the bar while the month views still show
        // that bar's month.
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            private Highlight highlight;
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                this.highlight = highlight;
                // strip the trailing month suffix from the selected bar's label
                month = months.get(entry.getXIndex()).substring(0,months.get(entry.getXIndex()).length()-1);

                // Every selection sends a fresh month request, including the one setBarData
                // triggers after each year load.
                loadMonthData();

            }

            @Override
            public void onNothingSelected() {
                // Passing false re-highlights without calling onValueSelected again, so no
                // duplicate month request is sent.
                barChart.highlightValue(highlight, false);
            }
        });
        barChart.setDescription("");
        barChart.setNoDataText("暂无数据");
        barChart.setMaxVisibleValueCount(60);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.font_gray));
        xAxis.setTextSize(9.0f);
        // Skipping zero labels keeps a label under every month bar.
        xAxis.setLabelsToSkip(0);
        xAxis.setDrawAxisLine(false);
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setEnabled(false);
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);
        Legend l = barChart.getLegend();
        l.setEnabled(false);

        //PieChart
        pieChart.setUsePercentValues(true);
        pieChart.setDescription("");
        pieChart.setTouchEnabled(false);
        pieChart.setNoDataText("暂无数据");

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColorTransparent(true);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(38f);
        pieChart.setTransparentCircleRadius(42f);
        pieChart.setDrawCenterText(false);
        pieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);

        l = pieChart.getLegend();
        l.setEnabled(false);
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        // setSpinner comes last because its selection listener starts loading, which writes into
        // the charts and views looked up above.
        setSpinner();
    }

    /**
     * months holds one axis label per month and monthMoneys the bar at the same x index, so
     * entry.getXIndex() in the bar listener maps back to its label.
     */
    private List<String> months = new ArrayList<>();
    private List<BarEntry> monthMoneys = new ArrayList<>();
    private void loadData() {
        // The response data holds five arrays: result1 and result4 are read only at index 0 (year
        // totals and a month summary), result2 gives the months, result3 the users and result5 the
        // records.
        DataUtils.rechargeviewPayService(year, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject data) throws JSONException {
                JSONObject result = data.getJSONObject("data");
                JSONArray result1 = result.getJSONArray("result1");
                JSONObject jsonObject1 = result1.getJSONObject(0);
                allView.setText(jsonObject1.getString("allrecharge"));
                cashView.setText(jsonObject1.getString("money"));
                relationView.setText(jsonObject1.getString("relation"));

                JSONArray result2 = result.getJSONArray("result2");
                // Clearing before refilling stops a reload for another year from appending to the
                // previous year's bars.
                months.clear();
                monthMoneys.clear();
                for(int i = 0; i < result2.length(); i++) {
                    JSONObject jsonObject2 = result2.getJSONObject(i);
                    // The one-character suffix added to the label here is what the bar listener
                    // strips to recover the bare month, so a "date" of 3 becomes the label 3 plus
                    // suffix and then month "3".
                    months.add(jsonObject2.getString("date")+"月");
                    monthMoneys.add(new BarEntry((float)jsonObject2.getDouble("money"), i));
                }
                setBarData();


                JSONArray result3 = result.getJSONArray("result3");
                users.clear();
                userMoneys.clear();
                for (int i = 0; i < result3.length(); i++) {
                    JSONObject jsonObject3 = result3.getJSONObject(i);
                    users.add(jsonObject3.getString("username"));
                    userMoneys.add(new Entry((float)jsonObject3.getDouble("money"), i));
                }
                // setPieData also rebuilds the ranked user list, so users and userMoneys must be
                // filled before it runs.
                setPieData();


                // These month views are written again when the loadMonthData request, started by
                // the highlight in setBarData, returns.
                JSONArray result4 = result.getJSONArray("result4");
                JSONObject jsonObject4 = result4.getJSONObject(0);
                monthView.setText(jsonObject4.getString("date"));
                monthMoneyView.setText(jsonObject4.getString("moneysum"));


                JSONArray result5 = result.getJSONArray("result5");
                showMonthList(F.Json.jsonArray2List(result5));
                // loadMenu runs last so the popup is built from the users just loaded.
                loadMenu();

            }

            @Override
            protected void OnFailure(int errorCode, String msg, JSONObject object) throws JSONException {
                // A failure reported by the server shows the server's message; a transport or
                // parsing exception shows a fixed message.
                Toast.show(msg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取数据失败");
            }
        });
    }

    private void loadMonthData() {
        // Requests one month of the selected year. In the response, result1 at index 0 gives the
        // month label and total and result2 gives the records, and both are shown in the same
        // views loadData filled.
        DataUtils.rechargedetailPayService(year, month, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject data) throws JSONException {
                JSONObject result = data.getJSONObject("data");

                JSONArray result1 = result.getJSONArray("result1");
                JSONObject jsonObject1 = result1.getJSONObject(0);
                monthView.setText(jsonObject1.getString("date"));
                monthMoneyView.setText(jsonObject1.getString("moneysum"));

                JSONArray result2 = result.getJSONArray("result2");
                showMonthList(F.Json.jsonArray2List(result2));
            }

            @Override
            protected void OnFailure(int errorCode, String msg, JSONObject object) throws JSONException {
                Toast.show(msg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取数据失败");
            }
        });
    }

    private PopupMenu popupMenu;
    private Menu menu;
    private void loadMenu() {
        // A new menu anchored to the same image view is built on each load, so names from a
        // previously chosen year do not remain.
        popupMenu = new PopupMenu(this, findViewById(R.id.recharge_details_screen));
        menu = popupMenu.getMenu();
        for (int i = 0; i < users.size(); i++) {
            // Item ids start at 1 and the order follows the users list; the menu resource is
            // inflated afterwards, so its items come after the user names.
            menu.add(0, i+1, i, users.get(i));
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        // Any item, including the inflated ones, opens RechargeUserActivity with its title as the
        // name; year and month are read at click time, so they reflect the latest spinner and bar
        // choices.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(RechargeDetailsActivity.this, RechargeUserActivity.class);
                intent.putExtra("year", year);
                intent.putExtra("month", month);
                intent.putExtra("name", item.getTitle());
                startActivity(intent);
                return false;
            }
        });
    }

    private void setBarData() {
        BarDataSet barDataSet = new BarDataSet(monthMoneys, "DataSet");
        // 45 percent of each bar's slot is left as empty space.
        barDataSet.setBarSpacePercent(45f);

        barDataSet.setColor(getResources().getColor(R.color.font_green));
        barDataSet.setDrawValues(false);
        List<BarDataSet> list = new ArrayList<>();
        list.add(barDataSet);
        BarData barData = new BarData(months, list);
        barData.setValueTextSize(10f);
        barChart.setData(barData);
        // Highlighting the last bar with the listener flag set calls onValueSelected, so after
        // each load the latest month is selected and its details are requested; with twelve months
        // the index is 11.
        barChart.highlightValue(new Highlight(months.size()-1, 0),true);
        barChart.invalidate();
    }

    /**
     * users holds the names and userMoneys the matching pie values by index; showList relies on
     * the same order to pair them.
     */
    private List<String> users = new ArrayList<>();
    private List<Entry> userMoneys = new ArrayList<>();
    private void setPieData() {
        PieDataSet pieDataSet = new PieDataSet(userMoneys, "Election Results");
        pieDataSet.setSliceSpace(2f);
        pieDataSet.setSelectionShift(5f);

        // slice colors from resources
        ArrayList<Integer> colors = new ArrayList<>();
        // Slice colours are taken in order from a resource array.
        int[] color = getResources().getIntArray(R.array.chart_colors);
        for (int i = 0; i < color.length; i++) {
            colors.add(color[i]);
        }

        pieDataSet.setColors(colors);

        PieData pieData = new PieData(users, pieDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(6f);
        pieData.setValueTextColor(Color.WHITE);
        pieChart.setData(pieData);
        // Clearing highlights means no slice stays shifted out after new data arrives.
        pieChart.highlightValues(null);
        pieChart.invalidate();

        showList(users, userMoneys);
    }


    private void setSpinner() {
        // Three items: the current year and the two before it, newest first.
        final String[] mItems = new String[3];

        double time = S.getTimeStamp();
        String today = F.Date.format(time, "yyyy-MM-dd");
        Date date = null;

        SimpleDateFormat sdf  = null;
        // Today's date string is parsed back in the Asia/Shanghai calendar, so date becomes that
        // zone's midnight of today; if parsing fails the current moment is used instead.
        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai")));
            date = sdf.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }

        // Each pass subtracts i years from the same base date, so a base year Y yields Y, Y-1 and
        // Y-2.
        for (int i = 0; i < 3; i++) {
            Calendar cl = Calendar.getInstance();
            cl.setTime(date);
            cl.add(Calendar.YEAR, -i);
            Date aimDate = cl.getTime();
            // getTime() is in milliseconds, and dividing by 1000.0 gives seconds for the
            // formatter.
            mItems[i] = F.Date.format(aimDate.getTime()/1000.0, "yyyy");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(RechargeDetailsActivity.this,
                R.layout.item_spinner, mItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Android reports the spinner's initial selection once it is laid out, so this listener
        // also runs the first loadData with the current year.
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                year = mItems[pos];
                loadData();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Rows are built from two parallel lists, and the amount is shown as a float string, so 50
     * becomes "50.0".
     */
    private void showList(List<String> name, List<Entry> money) {
        monthListView.removeAllViews();
        for (int i = 0; i < name.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.item_pay_recharge, monthListView, false);
            TextView nameView = (TextView) view.findViewById(R.id.item_name);
            TextView moneyView = (TextView) view.findViewById(R.id.item_money);
            nameView.setText(name.get(i));
            moneyView.setText(money.get(i).getVal()+"");
            // The first eight rows get a distinct coloured badge; later rows keep the layout's
            // default background.
            switch (i) {
                case 0:
                    nameView.setBackgroundResource(R.mipmap.background_chart_red);
                    break;
                case 1:
                    nameView.setBackgroundResource(R.mipmap.background_chart_orange);
                    break;
                case 2:
                    nameView.setBackgroundResource(R.mipmap.background_chart_yellow);
                    break;
                case 3:
                    nameView.setBackgroundResource(R.mipmap.background_chart_green_grass);
                    break;
                case 4:
                    nameView.setBackgroundResource(R.mipmap.background_chart_green);
                    break;
                case 5:
                    nameView.setBackgroundResource(R.mipmap.background_chart_cyan);
                    break;
                case 6:
                    nameView.setBackgroundResource(R.mipmap.background_chart_blue);
                    break;
                case 7:
                    nameView.setBackgroundResource(R.mipmap.background_chart_purple);
                    break;
            }
            monthListView.addView(view);
        }
    }

    /**
     * Rebuilds the record list from scratch. Each row reads the date, username and money keys of
     * one map and calls toString on them, so every record must carry all three.
     */
    private void showMonthList(List<Map<String, Object>> data) {
        listView.removeAllViews();
        for (Map<String, Object> item : data) {
            View view = getLayoutInflater().inflate(R.layout.item_recharge_details, listView, false);

            TextView timeView = (TextView) view.findViewById(R.id.item_time);
            TextView nameView = (TextView) view.findViewById(R.id.item_name);
            TextView moneyView = (TextView) view.findViewById(R.id.item_money);

            timeView.setText(item.get("date").toString());
            nameView.setText(item.get("username").toString());
            moneyView.setText(item.get("money").toString());
            listView.addView(view);
        }
    }
}
