/*
 * Shows electricity use for a picked month: usage figures, up to three tier progress bars, and a
 * list of meters that can be switched on or off or opened for details. setSpinner builds a list of
 * the current month and the two before it. Each selection stores year and month in fields and
 * calls loadData, which fetches the overview and refills the shared elecs list that both the
 * adapter and the record button read. ElecAdapter tags each row's clickable views with that row's
 * map, so ElecHolder's listeners act on whichever row is bound when clicked. A successful switch
 * command calls loadData again for the same month.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.norsalin.campuslife.type.MeterCtrlType;
import com.norsalin.campuslife.type.MeterModeType;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlElecActivity extends BaseActivity {
    private Spinner spinner;
    private TextView yearView;
    private ImageView recordView;
    /**
     * One year/month pair per spinner item, in the same order as the spinner labels, so a spinner
     * position indexes straight into this list.
     */
    private List<Hashtable<String, String>> monthes = new ArrayList<>();
    private RecyclerView listView;
    /**
     * Meter rows from the last successful load; the adapter binds from it and the record button
     * serializes it, so it is cleared and refilled in place rather than replaced.
     */
    private List<Map<String, Object>> elecs = new ArrayList<>();
    private ElecAdapter adapter;
    /**
     * Year and month of the current spinner pick, kept as the "yyyy" and "MM" strings; loadData
     * sends them and rows display month.
     */
    private String year;
    private String month;
    private TextView monthlyusageView;
    private TextView monthlyincreaseView;
    private TextView firstTextView;
    private TextView firstEndView;
    private TextView secondTextView;
    private TextView secondEndView;
    private TextView thirdTextView;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_elec);
        // Every view is looked up before setSpinner runs, because the first selection triggers
        // loadData, whose callback writes to these views and to the adapter.
        spinner = (Spinner) findViewById(R.id.control_elec_spinner);
        yearView = (TextView) findViewById(R.id.control_elec_year);
        monthlyusageView = (TextView) findViewById(R.id.user_bill_out);
        monthlyincreaseView = (TextView) findViewById(R.id.user_bill_in);
        firstTextView = (TextView) findViewById(R.id.control_elec_first_text);
        firstEndView = (TextView) findViewById(R.id.control_elec_first_end);
        secondTextView = (TextView) findViewById(R.id.control_elec_second_text);
        secondEndView = (TextView) findViewById(R.id.control_elec_second_end);
        thirdTextView = (TextView) findViewById(R.id.control_elec_third_text);
        image1 = (ImageView) findViewById(R.id.first);
        image2 = (ImageView) findViewById(R.id.second);
        image3 = (ImageView) findViewById(R.id.third);
        recordView = (ImageView) findViewById(R.id.control_elec_details);
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                Intent intent = new Intent(ControlElecActivity.this, RecordElecActivity.class);
                // Sends the rows as JSON because an Intent extra cannot carry the list of maps
                // directly; if no load has finished yet this is an empty JSON array.
                intent.putExtra("content", gson.toJson(elecs));
                startActivity(intent);
            }
        });
        listView = (RecyclerView) findViewById(R.id.control_elec_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ElecAdapter();
        listView.setAdapter(adapter);
        // Called last: the spinner reports its initial selection once laid out, which starts the
        // first load and needs the list and adapter already in place.
        setSpinner();
    }

    /**
     * Requests the overview for the fields year and month, then fills the usage texts, the tier
     * bars and the meter list from the parts result1, result2 and result3.
     */
    private void loadData() {
        DataUtils.overviewElecService(year, month, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONObject data = response.getJSONObject("data");
                // Only the first element of result1 is read; it holds both monthly figures.
                JSONObject overview = data.getJSONArray("result1").getJSONObject(0);
                monthlyusageView.setText(overview.getString("monthlyusage"));
                monthlyincreaseView.setText(overview.getString("monthlyincrease"));
                // Parsed separately from the text shown above it, so it can be compared with each
                // tier's bounds.
                float monthlyusage = Float.valueOf(overview.getString("monthlyusage"));
                JSONArray tiers = data.getJSONArray("result2");
                ClipDrawable drawable;
                // Each tier block runs only if the server sent that many tiers; a missing tier
                // leaves its bar and labels as they were.
                if (tiers.length() > 0) {
                    JSONObject tier = tiers.getJSONObject(0);
                    firstTextView.setText(tier.getString("name"));
                    firstEndView.setText(tier.getString("edscope"));
                    float edscope = Float.valueOf(tier.getString("edscope"));
                    drawable = (ClipDrawable) image1.getDrawable();
                    if (monthlyusage < edscope) {
                        // ClipDrawable levels run from 0 (hidden) to 10000 (fully shown). Example:
                        // usage 50 with edscope 200 gives 50 / 200 * 10000 = 2500, a
                        // quarter-filled bar.
                        drawable.setLevel((int) ((monthlyusage / edscope * 10000)));
                    } else {
                        drawable.setLevel(10000);
                    }
                }
                if (tiers.length() > 1) {
                    JSONObject tier = tiers.getJSONObject(1);
                    secondTextView.setText(tier.getString("name"));
                    secondEndView.setText(tier.getString("edscope"));
                    float bgscope = Float.valueOf(tier.getString("bgscope"));
                    float edscope = Float.valueOf(tier.getString("edscope"));
                    drawable = (ClipDrawable) image2.getDrawable();
                    // The bar fills across the tier's width: empty below bgscope, full at edscope.
                    if (monthlyusage < edscope) {
                        // Example: bgscope 200, edscope 400, usage 300 gives (300 - 200) / 200 *
                        // 10000 = 5000, half full. Usage 150 is clamped by max to 0, so the bar
                        // stays empty.
                        drawable.setLevel((int) ((Math.max(monthlyusage - bgscope, 0) / (edscope - bgscope)) * 10000));
                    } else {
                        drawable.setLevel(10000);
                    }
                }
                if (tiers.length() > 2) {
                    JSONObject tier = tiers.getJSONObject(2);
                    thirdTextView.setText(tier.getString("name"));
                    float bgscope = Float.valueOf(tier.getString("bgscope"));
                    // Fixed span used in place of an end bound for this tier.
                    float edscope = 4800;
                    drawable = (ClipDrawable) image3.getDrawable();
                    // The third tier has no end; its bar fills by the usage past bgscope, over 4800.
                    if (monthlyusage > bgscope) {
                        // Example: bgscope 400 and usage 1600 give (1600 - 400) / 4800 * 10000 =
                        // 2500.
                        drawable.setLevel((int) (((monthlyusage - bgscope) / edscope) * 10000));
                    } else {
                        drawable.setLevel(0);
                    }
                }
                elecs.clear();
                // The list is cleared and refilled rather than replaced, so the adapter, which
                // reads elecs directly, sees the new rows once notified.
                elecs.addAll(F.Json.jsonArray2List(data.getJSONArray("result3")));
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                // Shows the message the server gave for the failed request.
                Toast.show(errorMsg);
            }

            @Override
            public void onException(Request request, Exception e) {
                // Reached when the request itself fails, not when the server answers with an
                // error.
                Toast.show("获取数据失败");
            }
        });
    }

    /**
     * Fills the spinner with the current month and the two before it, newest first, and links each
     * label to its year and month.
     */
    private void setSpinner() {
        String[] mItems = new String[3];
        monthes.clear();
        // Takes the current time as a "yyyy-MM-dd" string and reparses it with a Shanghai-zone
        // calendar, so nowTime is midnight of the current day in that zone.
        double t = S.getTimeStamp();
        String s = F.Date.format(t, "yyyy-MM-dd");
        Date nowTime;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai")));
            nowTime = sdf.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
            // If parsing fails, the device's current time is used instead, so the loop below still
            // has a start date.
            nowTime = new Date();
        }
        for (int i = 0; i < 3; i++) {
            // A fresh calendar each pass, so each step goes back i months from now and steps do
            // not add up. Starting in January, the items are 01, 12 and 11, and the last two carry
            // the previous year.
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowTime);
            cal.add(Calendar.MONTH, -i);    //add(int field, int amount)
            // Date.getTime gives milliseconds; dividing by 1000.0 gives seconds, the same form as
            // the time stamp passed to F.Date.format above.
            double monthTime = cal.getTime().getTime() / 1000.0;
            mItems[i] = F.Date.format(monthTime, "MM") + "月";

            // The year is stored with each month because going back can cross into the previous
            // year, and yearView shows it.
            Hashtable<String, String> yearMonth = new Hashtable<>();
            yearMonth.put("year", F.Date.format(monthTime, "yyyy"));
            yearMonth.put("month", F.Date.format(monthTime, "MM"));
            monthes.add(yearMonth);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner, mItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The position matches the index in monthes, because both lists were built in the
                // same loop.
                Hashtable<String, String> yearMonth = monthes.get(position);
                year = yearMonth.get("year");
                month = yearMonth.get("month");
                yearView.setText(year + "年");
                // Each pick reloads, including a repeat of the same month after a switch command.
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * Binds each entry of elecs to a row and reads the list live, so it must be notified after
     * elecs changes.
     */
    private class ElecAdapter extends RecyclerView.Adapter<ElecHolder> {
        @Override
        public ElecHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against listView without attaching it; the RecyclerView adds the row
            // itself.
            View view = getLayoutInflater().inflate(R.layout.item_control_elec, listView, false);
            return new ElecHolder(view);
        }

        @Override
        public void onBindViewHolder(ElecHolder holder, int position) {
            Map<String, Object> elec = elecs.get(position);
            holder.nameView.setText(elec.get("hdname").toString());
            holder.cHDUsedView.setText(elec.get("hdused").toString());
            holder.earlyHDUsedView.setText(elec.get("earlyhdused").toString());
            // The month picked in the spinner, whose usage the row shows.
            holder.monthView.setText(month);
            // A meter whose metermode text equals the Open type's name gets the open icon and
            // green text; any other value gets the closed icon and red text.
            if (elec.get("metermode").toString().equals(MeterModeType.Open.getName())) {
                holder.stateImageView.setImageResource(R.mipmap.icon_elec_state_open);
                holder.stateTextView.setTextColor(getResources().getColor(R.color.font_green));
            } else {
                holder.stateImageView.setImageResource(R.mipmap.icon_elec_state_close);
                holder.stateTextView.setTextColor(getResources().getColor(R.color.font_red));
            }
            holder.stateTextView.setText(elec.get("metermode").toString());
            holder.HDUsedView.setText(elec.get("curpower").toString());
            // The row map is attached to the three clickable views on every bind, so a recycled
            // holder's listeners act on the row now shown and not on an earlier one.
            holder.detail.setTag(elec);
            holder.openView.setTag(elec);
            holder.closeView.setTag(elec);
        }

        @Override
        public int getItemCount() {
            return elecs.size();
        }

    }

    /**
     * Holds one row's views; its click listeners are set once here and read the row map from the
     * clicked view's tag when it fires.
     */
    private class ElecHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView cHDUsedView;
        private TextView monthView;
        private TextView earlyHDUsedView;
        private ImageView detail;
        private LinearLayout openView;
        private LinearLayout closeView;
        private ImageView stateImageView;
        private TextView stateTextView;
        private TextView HDUsedView;

        public ElecHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            cHDUsedView = (TextView) itemView.findViewById(R.id.item_hdused_1);
            monthView = (TextView) itemView.findViewById(R.id.item_month);
            earlyHDUsedView = (TextView) itemView.findViewById(R.id.item_earlyhdused);
            detail = (ImageView) itemView.findViewById(R.id.item_record);
            stateImageView = (ImageView) itemView.findViewById(R.id.state_image);
            stateTextView = (TextView) itemView.findViewById(R.id.state_text);
            HDUsedView = (TextView) itemView.findViewById(R.id.item_hdused);
            openView = (LinearLayout) itemView.findViewById(R.id.open);
            closeView = (LinearLayout) itemView.findViewById(R.id.close);

            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is null until the holder has been bound, so clicks before the first
                    // bind do nothing.
                    if (v.getTag() != null) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> elec = (Map<String, Object>) v.getTag();
                        Intent intent = new Intent(ControlElecActivity.this, ElecDetailsActivity.class);
                        // The detail screen receives the meter's name and hdid as strings.
                        intent.putExtra("name", elec.get("hdname").toString());
                        intent.putExtra("id", elec.get("hdid").toString());
                        startActivity(intent);
                    }
                }
            });

            openView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> elec = (Map<String, Object>) v.getTag();
                        // Sends the open command for this meter by hdid.
                        DataUtils.hdcontrolElecService(elec.get("hdid").toString(), MeterCtrlType.Open.getValue(), new MyResponseHandler() {
                            @Override
                            protected void OnSuccess(JSONObject response) throws JSONException {
                                Toast.show("电表控制成功");
                                // Reloads with the year and month still selected, so the row's
                                // state and the totals show the result of the command.
                                loadData();
                            }

                            @Override
                            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                                Toast.show(errorMsg);
                            }

                            @Override
                            public void onException(Request request, Exception e) {
                                Toast.show("电表控制失败");
                            }
                        });
                    }
                }
            });

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> elec = (Map<String, Object>) v.getTag();
                        // Same flow as the open button, but it sends the Close command value.
                        DataUtils.hdcontrolElecService(elec.get("hdid").toString(), MeterCtrlType.Close.getValue(), new MyResponseHandler() {
                            @Override
                            protected void OnSuccess(JSONObject response) throws JSONException {
                                Toast.show("电表控制成功");
                                // Reloads the selected month after the meter has been closed.
                                loadData();
                            }

                            @Override
                            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                                Toast.show(errorMsg);
                            }

                            @Override
                            public void onException(Request request, Exception e) {
                                Toast.show("电表控制失败");
                            }
                        });
                    }
                }
            });

        }
    }

}
