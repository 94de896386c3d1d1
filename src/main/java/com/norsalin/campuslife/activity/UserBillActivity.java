/*
 * Shows one month of bill data for either recharges or spending: a pie chart of amounts by payment
 * type with a hand-built legend list, a list of individual records, and the month's used and
 * recharged totals. The year and month strings and the type field are the shared state. showNow
 * sets them to the current month, the month picker and the two tab buttons change them, and every
 * change ends in loadData. On success loadData refills types and moneys for setPieData and details
 * for showList, and sets the totals directly.
 */
package com.norsalin.campuslife.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.network.Request;
import com.renvivex.utils.F;
import com.renvivex.utils.S;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.norsalin.campuslife.ui.MonPickerDialogFragment;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//账单
public class UserBillActivity extends BaseActivity {
    private TextView yearView;
    private TextView monthView;
    private TextView monthusedView;
    private TextView monthrechargeView;
    private PieChart pieChart;
    private LinearLayout listView;
    private LinearLayout pieListView;
    /**
     * Year and month are kept as the strings shown and sent, a four-digit year and a two-digit
     * month; the picker parses them back to ints.
     */
    private String year;
    private String month;
    private final int Recharge = 1;
    private final int Used = 2;
    /**
     * Which side of the bill is requested; it starts as Recharge and is changed only by the two
     * tab buttons.
     */
    private int type = Recharge;   //1-充值，2-消费
    private List<Hashtable<String, String>> monthes = new ArrayList<>();
    /**
     * Record rows from result2, each converted to a map; showList reads its date, paytype and
     * money keys.
     */
    private List<Map<String, Object>> details = new ArrayList<>();
    /**
     * types and moneys are parallel lists: index i holds a payment type label and its amount as a
     * pie Entry with x index i, so they are cleared and filled together.
     */
    private List<String> types = new ArrayList<>();
    private List<Entry> moneys = new ArrayList<>();

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_bill);
        yearView = (TextView) findViewById(R.id.user_bill_year);
        monthView = (TextView) findViewById(R.id.user_bill_month);
        monthusedView = (TextView) findViewById(R.id.user_bill_out);
        monthrechargeView = (TextView) findViewById(R.id.user_bill_in);
        pieChart = (PieChart) findViewById(R.id.user_bill_piechart);
        listView = (LinearLayout) findViewById(R.id.user_bill_list);
        pieListView = (LinearLayout) findViewById(R.id.user_bill_piechart_list);
        // With percent values on, each slice's value becomes its share of the total, which the
        // PercentFormatter set in setPieData prints with a percent sign; e.g. amounts 30 and 70
        // show as 30% and 70%.
        pieChart.setUsePercentValues(true);
        pieChart.setDescription("");
        // With touch disabled, the rotation and tap-highlight settings below are not reachable
        // through user gestures.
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
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend pieChartLegend = pieChart.getLegend();
        // The chart's own legend is turned off; setPieData builds a legend list in pieListView
        // instead.
        pieChartLegend.setEnabled(false);
        monthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MonPickerDialogFragment monPickerDialogFragment = new MonPickerDialogFragment();
                // The picker opens on the month currently shown; parseInt turns a padded month
                // such as "05" into 5.
                monPickerDialogFragment.setDate(Integer.parseInt(year), Integer.parseInt(month));
                monPickerDialogFragment.setOnConfirmListener(new MonPickerDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialogFragment, String date) {
                        monPickerDialogFragment.dismiss();
                        // The confirmed date is split on "-", taking the first part as the year
                        // and the second as the month, which then drive both labels and the
                        // reload.
                        String[] strs = date.split("-");
                        year = strs[0];
                        month = strs[1];
                        yearView.setText(year + "年");
                        monthView.setText(month + "月");
                        loadData();
                    }
                });
                monPickerDialogFragment.show(getSupportFragmentManager(), "monPicker");
            }
        });
        // Both tabs only change type and reload; the chosen year and month stay as they are.
        findViewById(R.id.user_bill_used).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = Used;
                loadData();
            }
        });
        findViewById(R.id.user_bill_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = Recharge;
                loadData();
            }
        });
        showNow();
    }

    /**
     * Sets the starting month from the current timestamp using the yyyy and MM patterns, updates
     * both labels and loads the data; it is called once, from onCreate.
     */
    private void showNow() {
        double now = S.getTimeStamp();
        year = F.Date.format(now, "yyyy");
        month = F.Date.format(now, "MM");
        yearView.setText(year + "年");
        monthView.setText(month + "月");
        loadData();
    }

    private void loadData() {
        // Copying the field into a final local ties the response to the type that was requested,
        // even if a tab is tapped before the reply arrives.
        final int type = this.type;
        DataUtils.mybillPayService(year, month, type, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONObject result = response.getJSONObject("data");
                JSONArray result1 = result.getJSONArray("result1");
                // Both chart lists are cleared before refilling so a new response replaces the
                // previous month or type instead of adding to it.
                types.clear();
                moneys.clear();
                for (int i = 0; i < result1.length(); i++) {
                    JSONObject userMoney = result1.getJSONObject(i);
                    types.add(userMoney.getString("paytype"));
                    String money = userMoney.getString("money");
                    float m = 0;
                    // An empty money string counts as 0, giving that payment type a zero-size
                    // slice instead of a parse attempt.
                    if (!money.equals(""))
                        m = Float.valueOf(money);
                    // The x index i links this amount to the label at index i of types in the
                    // PieData built by setPieData.
                    moneys.add(new Entry(m, i));
                }
                setPieData();
                JSONArray result2 = result.getJSONArray("result2");
                details.clear();
                details.addAll(F.Json.jsonArray2List(result2));
                showList(type);
                // The month's totals come from the first element of result3, whose used and
                // recharge strings are shown exactly as received.
                JSONObject result3 = result.getJSONArray("result3").getJSONObject(0);
                monthusedView.setText(result3.getString("used"));
                monthrechargeView.setText(result3.getString("recharge"));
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
     * Rebuilds the pie from types and moneys, then the legend list beneath it, one row per type
     * with its colour swatch, name and raw amount.
     */
    private void setPieData() {
        PieDataSet dataSet = new PieDataSet(moneys, "Election Results");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Slice colours come from the chart_colors resource in order, and the chart cycles through
        // them when there are more slices than colours.
        int[] color = getResources().getIntArray(R.array.chart_colors);
        for (int i = 0; i < color.length; i++)
            colors.add(color[i]);
        dataSet.setColors(colors);
        PieData data = new PieData(types, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(6f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);
        // Clearing highlights drops any slice selection tied to the old data before the redraw.
        pieChart.highlightValues(null);
        pieChart.invalidate();
        pieListView.removeAllViews();
        for (int i = 0; i < types.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.item_user_bill_pie, pieListView, false);
            ImageView colorView = (ImageView) view.findViewById(R.id.item_color);
            TextView name = (TextView) view.findViewById(R.id.item_type);
            TextView money = (TextView) view.findViewById(R.id.item_money);
            name.setText(types.get(i));
            // The legend shows the raw amount rather than the chart's percentage; a float 12.5
            // prints as "12.5" and 30 as "30.0".
            money.setText(moneys.get(i).getVal() + "");
            // Swatches are chosen by position from this fixed switch, separate from the
            // chart_colors array, so the two orders have to be changed together; positions past 7
            // get no swatch image.
            switch (i) {
                case 0:
                    colorView.setImageResource(R.color.chart_red);
                    break;
                case 1:
                    colorView.setImageResource(R.color.chart_orange);
                    break;
                case 2:
                    colorView.setImageResource(R.color.chart_yellow);
                    break;
                case 3:
                    colorView.setImageResource(R.color.chart_green_grass);
                    break;
                case 4:
                    colorView.setImageResource(R.color.chart_green);
                    break;
                case 5:
                    colorView.setImageResource(R.color.chart_cyan);
                    break;
                case 6:
                    colorView.setImageResource(R.color.chart_blue);
                    break;
                case 7:
                    colorView.setImageResource(R.color.chart_purple);
                    break;
            }
            pieListView.addView(view);
        }
    }

    /**
     * Rebuilds the record list from details; type only chooses the amount colour for every row.
     */
    private void showList(int type) {
        listView.removeAllViews();
        for (int i = 0; i < details.size(); i++) {
            Map<String, Object> detail = details.get(i);
            View view = getLayoutInflater().inflate(R.layout.item_recharge_details, listView, false);
            TextView time = (TextView) view.findViewById(R.id.item_time);
            TextView name = (TextView) view.findViewById(R.id.item_name);
            TextView money = (TextView) view.findViewById(R.id.item_money);
            // Recharges are shown in green and spending in red, based on the type the rows were
            // asked for, not the tab chosen since.
            if (type == Recharge)
                money.setTextColor(getResources().getColor(R.color.font_green));
            else
                money.setTextColor(getResources().getColor(R.color.font_red));
            // Each field is set only when its key is present, so a missing key leaves that view
            // with the layout's text.
            if (detail.containsKey("date")) time.setText(detail.get("date").toString());
            if (detail.containsKey("paytype")) name.setText(detail.get("paytype").toString());
            if (detail.containsKey("money")) money.setText(detail.get("money").toString());
            listView.addView(view);
        }
    }
}
