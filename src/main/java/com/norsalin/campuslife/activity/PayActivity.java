/*
 * Shows the user's card balance and spending. On create it wires the navigation buttons, styles a
 * bar chart and a pie chart, then makes one request through DataUtils.overPayService. The success
 * callback fills the balance and current-month text views, turns the result3 history into bars
 * padded to at least five, and turns result4 into per-user pie slices. Two pairs of index-aligned
 * lists hold labels and values between parsing and drawing. setBarData reads the first pair;
 * setPieData reads the second and then calls showList, which builds one row per user from the same
 * lists.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 支付(日常消费详情,余额充值信息...)
 */
public class PayActivity extends BaseActivity {
	private LinearLayout recordDetailsView;
	private LinearLayout rechargeDetailsView;
	private LinearLayout rechargeListView;

	private TextView leftrationView;
	private TextView rationView;
	private TextView leftmoneyView;

	private TextView monthView;
	private TextView monthMoneyView;

	private TextView yearView;
	private BarChart barChart;
	private PieChart pieChart;

	/**
	 * Bar chart x labels and bar values: the label at index i in months belongs to the entry whose
	 * x index is i in monthMoney, so loadData clears and fills both lists together.
	 */
	private List<String> months = new ArrayList<String>();
	private List<BarEntry> monthMoney = new ArrayList<BarEntry>();

	/**
	 * Per-user names and amounts, kept index-aligned; they feed both the pie slices and the rows
	 * built by showList.
	 */
	private List<String> users = new ArrayList<String>();
	private List<Entry> userMoneys = new ArrayList<Entry>();

	@Override
	protected int getBackViewId() {
		return R.id.back;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pay);

		recordDetailsView = (LinearLayout) this.findViewById(R.id.pay_record_details);
		rechargeDetailsView = (LinearLayout) this.findViewById(R.id.pay_recharge_details);
		rechargeListView = (LinearLayout) this.findViewById(R.id.pay_recharge_list);
		// 余额信息
		leftrationView = (TextView) this.findViewById(R.id.pay_ration_left);
		rationView = (TextView) this.findViewById(R.id.pay_ration_all);
		leftmoneyView = (TextView) this.findViewById(R.id.pay_money_left);

		monthView = (TextView) this.findViewById(R.id.pay_month_this);
		monthMoneyView = (TextView) this.findViewById(R.id.pay_month_this_money);

		yearView = (TextView) this.findViewById(R.id.pay_year);
		// The year label comes from the device clock at creation, not from the server response.
		yearView.setText(F.Date.format(S.getTimeStamp(), "yyyy年"));

		this.findViewById(R.id.pay_payment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this, PaymentActivity.class);
				PayActivity.this.startActivity(intent);
			}
		});
		// 消费记录
		recordDetailsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this, ConsumeDetailsActivity.class);
				PayActivity.this.startActivity(intent);
			}
		});
		// 充值记录
		rechargeDetailsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this, RechargeDetailsActivity.class);
				PayActivity.this.startActivity(intent);
			}
		});

		barChart = (BarChart) this.findViewById(R.id.pay_barchart);
		pieChart = (PieChart) this.findViewById(R.id.pay_piechart);

		// 设置柱状图外观
		barChart.setDoubleTapToZoomEnabled(false);
		barChart.setTouchEnabled(false);
		barChart.setDrawBorders(false);
		barChart.setDrawBarShadow(false);
		barChart.setDrawValueAboveBar(true);
		barChart.setDescription("");
		barChart.setNoDataText("暂无数据");

		// if more than 60 entries are displayed in the chart, no values will be
		// drawn
		barChart.setMaxVisibleValueCount(60);

		// scaling can now only be done on x- and y-axis separately
		barChart.setPinchZoom(false);

		barChart.setDrawGridBackground(false);

		XAxis barChartXAxis = barChart.getXAxis();
		barChartXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		barChartXAxis.setDrawGridLines(false);
		barChartXAxis.setTextColor(this.getResources().getColor(R.color.font_gray));
		barChartXAxis.setTextSize(9f);
		// Skipping zero labels means every month label is drawn under its bar.
		barChartXAxis.setLabelsToSkip(0);
		barChartXAxis.setDrawAxisLine(false);

		YAxis barChartAxisLeft = barChart.getAxisLeft();
		// Both value axes and the legend are hidden, so amounts appear only as the value text
		// drawn above each bar.
		barChartAxisLeft.setEnabled(false);
		YAxis barChartAxisRight = barChart.getAxisRight();
		barChartAxisRight.setEnabled(false);
		Legend barChartLegend = barChart.getLegend();
		barChartLegend.setEnabled(false);

		// 设置饼图信息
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
		// spin animation
		pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
		Legend pieChartLegend = pieChart.getLegend();
		pieChartLegend.setEnabled(false);

		// Loading starts only after both charts are configured, because the callback sets data on
		// them.
		this.loadData();
	}

	private void loadData() {
		DataUtils.overPayService(new MyResponseHandler() {
			@Override
			protected void OnSuccess(JSONObject response) throws JSONException {
				JSONObject result = response.getJSONObject("data");
				// Only the first object of result1 and result2 is read; an empty array makes
				// getJSONObject(0) throw JSONException, and the views and charts after that point
				// are left unchanged.
				JSONObject money = result.getJSONArray("result1").getJSONObject(0);
				leftrationView.setText(money.getString("leftration"));
				rationView.setText(money.getString("ration"));
				leftmoneyView.setText(money.getString("leftmoney"));

				JSONObject month = result.getJSONArray("result2").getJSONObject(0);
				monthView.setText(month.getString("month") + "月");
				monthMoneyView.setText(month.getString("monthusage"));

				JSONArray historys = result.getJSONArray("result3");
				// Clearing first means a repeated load replaces the bars instead of appending to
				// the previous months.
				months.clear();
				monthMoney.clear();
				for (int i = 0; i < historys.length(); i++) {
					JSONObject history = historys.getJSONObject(i);
					months.add(history.getString("date") + "月");
					// The x index is the array position, so the bars follow the order in which the
					// server sends the months.
					monthMoney.add(new BarEntry((float) history.getDouble("usedmoney"), i));
				}
				// 不足5个月时补空柱
				for (int i = months.size(); i < 5; i++) {
					months.add("");
					monthMoney.add(new BarEntry(0, i));
				}
				// The bar chart is drawn before result4 is read, so a missing result4 still leaves
				// the bars in place.
				setBarData();

				JSONArray result4 = result.getJSONArray("result4");
				users.clear();
				userMoneys.clear();
				for (int i = 0; i < result4.length(); i++) {
					JSONObject userMoney = result4.getJSONObject(i);
					users.add(userMoney.getString("username"));
					userMoneys.add(new Entry((float) userMoney.getDouble("money"), i));
				}

				// setPieData also rebuilds the row list, so the list and the pie come from the
				// same result4 data.
				setPieData();
			}

			@Override
			protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
				// A failure reported by the server shows the server's message, and the views keep
				// whatever they showed before.
				Toast.show(errorMsg);
			}

			@Override
			public void onException(Request request, Exception e) {
				// Request-level exceptions show a fixed message instead.
				Toast.show("获取数据失败");
			}
		});
	}

	private void setBarData() {
		// Wraps the padded month values in one red data set; its label never shows because the
		// legend is disabled.
		BarDataSet set1 = new BarDataSet(monthMoney, "DataSet");
		// 45 percent of each bar slot is left as space between bars.
		set1.setBarSpacePercent(45f);
		set1.setHighlightEnabled(false);
		set1.setValueTextColor(this.getResources().getColor(R.color.font_red));
		set1.setColor(this.getResources().getColor(R.color.font_red));

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		// Labels and entries are paired by index, which is why loadData keeps months and
		// monthMoney the same length.
		BarData data = new BarData(months, dataSets);
		data.setValueTextSize(10f);

		barChart.setData(data);
		barChart.invalidate();
	}

	private void setPieData() {
		// This label is not shown on screen because the pie legend is disabled.
		PieDataSet dataSet = new PieDataSet(userMoneys, "Election Results");
		dataSet.setSliceSpace(2f);
		dataSet.setSelectionShift(5f);

		// colors from the chart_colors resource
		ArrayList<Integer> colors = new ArrayList<Integer>();
		// Slice colors are taken from the chart_colors array in resource order, so the first slice
		// gets the first color.
		int color[] = this.getResources().getIntArray(R.array.chart_colors);
		for (int i = 0; i < color.length; i++) {
			colors.add(color[i]);
		}

		dataSet.setColors(colors);

		PieData data = new PieData(users, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(6f);
		data.setValueTextColor(Color.WHITE);

		pieChart.setData(data);

		// undo all highlights
		pieChart.highlightValues(null);
		pieChart.invalidate();

		// The list is rebuilt here rather than in loadData so that it is refreshed whenever the
		// pie data is.
		this.showList();
	}

	/**
	 * Builds one row per user from users and userMoneys by shared index; removing the old rows
	 * first stops repeated loads from stacking duplicates.
	 */
	private void showList() {
		rechargeListView.removeAllViews();
		for (int i = 0; i < users.size(); i++) {
			final View view = this.getLayoutInflater().inflate(R.layout.item_pay_recharge, rechargeListView, false);
			TextView name = (TextView) view.findViewById(R.id.item_name);
			TextView money = (TextView) view.findViewById(R.id.item_money);
			name.setText(users.get(i));
			// The float amount is turned into text directly, so an amount of 20 shows as 20.0.
			money.setText((userMoneys.get(i).getVal()) + "");
			// Rows 0 to 7 get a colored name background; rows from index 8 on keep the layout's
			// default background.
			switch (i) {
			case 0:
				name.setBackgroundResource(R.mipmap.background_chart_red);
				break;
			case 1:
				name.setBackgroundResource(R.mipmap.background_chart_orange);
				break;
			case 2:
				name.setBackgroundResource(R.mipmap.background_chart_yellow);
				break;
			case 3:
				name.setBackgroundResource(R.mipmap.background_chart_green_grass);
				break;
			case 4:
				name.setBackgroundResource(R.mipmap.background_chart_green);
				break;
			case 5:
				name.setBackgroundResource(R.mipmap.background_chart_cyan);
				break;
			case 6:
				name.setBackgroundResource(R.mipmap.background_chart_blue);
				break;
			case 7:
				name.setBackgroundResource(R.mipmap.background_chart_purple);
				break;
			}
			rechargeListView.addView(view);
		}
	}
}
