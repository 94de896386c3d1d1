/*
 * Shows one month's water usage. A spinner offers the current month and the two before it, and
 * each selection stores the year and month and calls loadData. loadData asks
 * DataUtils.wateroverview for that month and writes the usage and increase totals. It then sets
 * three tier bars through ClipDrawable levels and replaces the shared waters list that
 * WaterAdapter renders. Each row can open a meter's detail screen or send an open or close
 * command, and a successful command reloads the same month; the record icon hands the current
 * waters list to RecordWaterActivity as JSON.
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
import com.norsalin.campuslife.type.WMeterCtrlType;
import com.norsalin.campuslife.type.WMeterModeType;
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

/**
 * 水费总览
 */
public class ControlWaterActivity extends BaseActivity {

    /**
     * Tier name labels and end-value labels, filled from result2 entries 0 to 2; the third tier
     * has a name label but no end label.
     */
    private TextView firstTextView;
    private TextView firstEndView;
    private TextView secondTextView;
    private TextView secondEndView;
    private TextView thirdTextView;
    /**
     * Year and month strings of the spinner's current entry, set before each loadData call and
     * read by that request and by every bound row.
     */
    private String year;
    private String month;

    private TextView yearView;
    private Spinner spinner;
    private TextView monthlyusageView;
    private TextView monthlyincreaseView;
    /**
     * Tier bars whose drawables must be ClipDrawables, since loadData casts them and sets their
     * level.
     */
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView recordView;
    private RecyclerView listView;

    private WaterAdapter adapter;

    /**
     * One year/month pair per spinner entry, in the same order as the spinner items, so a spinner
     * position indexes straight into this list.
     */
    private List<Hashtable<String, String>> monthes = new ArrayList<>();
    /**
     * Meter rows from result3, read by WaterAdapter and the record icon; loadData clears and
     * refills this same list object, so the adapter never needs a new list.
     */
    private List<Map<String,Object>> waters = new ArrayList<>();

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_water);

        yearView = (TextView) findViewById(R.id.control_elec_year);

        spinner = (Spinner) findViewById(R.id.control_elec_spinner);

        monthlyusageView = (TextView) findViewById(R.id.user_bill_out);

        monthlyincreaseView = (TextView) findViewById(R.id.user_bill_in);

        firstTextView = (TextView) findViewById(R.id.control_water_first_text);
        firstEndView = (TextView) findViewById(R.id.control_water_first_end);

        secondTextView = (TextView) findViewById(R.id.control_water_second_text);
        secondEndView = (TextView) findViewById(R.id.control_water_second_end);

        thirdTextView = (TextView) findViewById(R.id.control_water_third_text);

        image1 = (ImageView) findViewById(R.id.first);
        image2 = (ImageView) findViewById(R.id.second);
        image3 = (ImageView) findViewById(R.id.third);

        recordView = (ImageView) findViewById(R.id.control_elec_details);
        recordView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                Intent intent = new Intent(ControlWaterActivity.this,RecordWaterActivity.class);

                // Serializes whatever waters holds at tap time; before the first load succeeds
                // that is an empty JSON array.
                intent.putExtra("content",gson.toJson(waters));
                startActivity(intent);
            }
        });
        listView = (RecyclerView) findViewById(R.id.control_water_list);
        listView.setLayoutManager(new LinearLayoutManager(ControlWaterActivity.this));
        adapter = new WaterAdapter();

        listView.setAdapter(adapter);

        // Setting the spinner adapter makes the spinner report its first selection, and that
        // selection triggers the first loadData for the current month.
        setSpinner();

    }

    private void loadData() {
        // Fetches the overview for the stored year and month; all view updates happen inside the
        // handler callbacks.
        DataUtils.wateroverview(year, month, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {

                //获取详细信息，设置进度条，更新列表
                JSONObject result = response.getJSONObject("data");

                // Only the first element of result1 is read; it carries the month's totals as
                // strings.
                JSONObject result1 = result.getJSONArray("result1").getJSONObject(0);

                monthlyusageView.setText(result1.getString("monthlyusage"));
                monthlyincreaseView.setText(result1.getString("monthlyincrease"));

                // Usage is parsed from the same string shown above and is the value every tier bar
                // is measured against.
                float monthlyusage=Float.valueOf(result1.getString("monthlyusage"));

                JSONArray result2 = result.getJSONArray("result2");
                ClipDrawable drawable;
                // Each tier block runs only when result2 has that many entries, so with fewer
                // tiers the later bars and labels keep whatever they showed before.
                if(result2.length()>0){
                    JSONObject resultObj = result2.getJSONObject(0);

                    firstTextView.setText(resultObj.getString("name"));
                    firstEndView.setText(resultObj.getString("edscope"));

                    float edscope = Float.valueOf(resultObj.getString("edscope"));

                    drawable = (ClipDrawable) image1.getDrawable();
                    // ClipDrawable levels run from 0 to 10000; for example usage 30 against an end
                    // of 120 gives 30/120*10000 = 2500, a quarter-filled bar, and usage at or
                    // above the end fills it.
                    if (monthlyusage < edscope) {

                        drawable.setLevel((int)((monthlyusage)/edscope*10000)); //设置level
                    } else {
                        drawable.setLevel(10000);
                    }

                }

                if(result2.length()>1){
                    JSONObject resultObj = result2.getJSONObject(1);
                    secondTextView.setText(resultObj.getString("name"));
                    secondEndView.setText(resultObj.getString("edscope"));
                    // Example: bgscope 120, edscope 240 and usage 180 give
                    // (180-120)/(240-120)*10000 = 5000; usage under 120 is held at 0 by Math.max.
                    float bgscope = Float.valueOf(resultObj.getString("bgscope"));
                    float edscope = Float.valueOf(resultObj.getString("edscope"));

                    drawable = (ClipDrawable) image2.getDrawable();
                    // The bar fills across the tier's width: empty below bgscope, full at edscope.
                    if (monthlyusage < edscope) {
                        drawable.setLevel((int)(Math.max(monthlyusage-bgscope, 0)/(edscope-bgscope)*10000)); //设置level
                    } else {
                        drawable.setLevel(10000);
                    }
                }

                if(result2.length()>2){
                    JSONObject resultObj = result2.getJSONObject(2);
                    thirdTextView.setText(resultObj.getString("name"));
                    float bgscope = Float.valueOf(resultObj.getString("bgscope"));
                    float edscope = 4800;
                    drawable = (ClipDrawable) image3.getDrawable();
                    // The third tier has no end; its bar fills by the usage past bgscope, over 4800.
                    if (monthlyusage > bgscope) {
                        // Example: bgscope 240 and usage 1440 give (1440-240)/4800*10000 = 2500.
                        drawable.setLevel((int)((monthlyusage-bgscope)/edscope*10000)); //设置level
                    } else {
                        drawable.setLevel(0);
                    }
                }

                // Cleared and refilled in place, then notifyDataSetChanged redraws all rows,
                // because the adapter reads waters directly.
                waters.clear();
                waters.addAll(F.Json.jsonArray2List(result.getJSONArray("result3")));
                adapter.notifyDataSetChanged();
            }

            // In both failure paths the labels, bars and waters keep the previous month's
            // contents.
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
     * 设置spinner视图。
     */
    private void setSpinner() {
        // Index 0 is the current month, 1 the month before, 2 two months before.
        String[] mItems = new String[3];
        monthes.clear();

        // The timestamp is formatted to a day string and parsed back with a Shanghai calendar,
        // giving midnight of that day there; a parse failure falls back to the device's current
        // time.
        double t = S.getTimeStamp();
        String s = F.Date.format(t, "yyyy-MM-dd");
        Date date;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai")));
            date = format.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        for (int i = 0; i < 3; i++) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Stepping back by months crosses the year: when the current month is 01, entry 1 is
            // month 12 with a year one lower, which is why year is stored per entry.
            c.add(Calendar.MONTH, -i);
            // F.Date.format is given seconds here, so the millisecond time is divided by 1000.
            double monthTime = c.getTime().getTime() / 1000.0;
            mItems[i] = F.Date.format(monthTime, "MM") + "月";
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
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes monthes, which was built in the same order as mItems.
                Hashtable<String, String> yearMonth = monthes.get(pos);
                year = yearMonth.get("year");
                month = yearMonth.get("month");
                yearView.setText(year + "年");
                //调用接口
                loadData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    private class WaterAdapter extends RecyclerView.Adapter<WaterHolder> {

        @Override
        public WaterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the list as parent for its layout params but not attached, since
            // RecyclerView adds the view itself.
            View view = getLayoutInflater().inflate(R.layout.item_control_water, listView, false);
            return new WaterHolder(view);
        }

        @Override
        public void onBindViewHolder(WaterHolder holder, int position) {

            Map<String,Object> water = waters.get(position);

            holder.nameView.setText(water.get("hdname").toString());
            holder.cHDUsedView.setText(water.get("hdused").toString());
            holder.earlyHDUsedView.setText(water.get("earlyhdused").toString());
            // The month picked in the spinner, whose usage the row shows.
            holder.monthView.setText(month);

            // Mode is compared as text against the Open value, so any other value, empty included,
            // shows the closed icon and red text.
            if (water.get("wmetermode").toString().equals(WMeterModeType.Open.getValue() + "")) {
                holder.stateImageView.setImageResource(R.mipmap.icon_elec_state_open);
                holder.stateTextView.setTextColor(getResources().getColor(R.color.font_green));
            }else{
                holder.stateImageView.setImageResource(R.mipmap.icon_elec_state_close);
                holder.stateTextView.setTextColor(getResources().getColor(R.color.font_red));
            }

            // An empty mode string falls back to the Open value for the state label.
            String meterMode = water.get("wmetermode").toString();
            int mode = WMeterModeType.Open.getValue();
            if(!meterMode.equals("")){
                mode = Integer.parseInt(meterMode);
            }
            holder.stateTextView.setText(WMeterModeType.getName(mode));
            holder.HDUsedView.setText(water.get("curflow").toString());
            // Each bind stores the row map as the tag of the three clickable views, so the
            // listeners set once in WaterHolder act on whichever row the recycled holder now
            // shows.
            holder.detail.setTag(water);
            holder.openView.setTag(water);
            holder.closeView.setTag(water);
        }

        @Override
        public int getItemCount() {
            return waters.size();
        }
    }

    /**
     * Holds one row's views and installs its three click listeners once, reading the row data from
     * view tags at click time.
     */
    private class WaterHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView cHDUsedView;
        private TextView monthView;
        private TextView earlyHDUsedView;
        private ImageView detail;
        private ImageView stateImageView;
        private TextView stateTextView;
        private TextView HDUsedView;
        private LinearLayout openView;
        private LinearLayout closeView;

        public WaterHolder(View itemView) {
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
            detail.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The tag is null until the first bind, so a click before then does nothing.
                    if(v.getTag()!=null){
                        Map<String,Object> water = (Map<String, Object>) v.getTag();
                        Intent intent = new Intent(ControlWaterActivity.this,WaterDetailsActivity.class);
                        // The detail screen gets the meter's name and id as strings.
                        intent.putExtra("name",water.get("hdname").toString());
                        intent.putExtra("id",water.get("hdid").toString());
                        startActivity(intent);
                    }
                }
            });

            openView.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(v.getTag()!=null) {
                        Map<String,Object> water = (Map<String, Object>) v.getTag();

                        // Sends the open command for this meter's hdid; success reloads the whole
                        // overview for the stored month, so row states and totals refresh
                        // together.
                        DataUtils.hdcontrolWaterService(water.get("hdid").toString(), WMeterCtrlType.Open.getValue(),new MyResponseHandler(){
                            @Override
                            protected void OnSuccess(JSONObject response) throws JSONException {
                                Toast.show("水表控制成功");
                                loadData();
                            }
                            @Override
                            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                                Toast.show(errorMsg);
                            }
                            @Override
                            public void onException(Request request, Exception e) {
                                Toast.show("水表控制失败");
                            }
                        });
                    }
                }
            });

            closeView.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(v.getTag()!=null){
                        Map<String,Object> water = (Map<String, Object>) v.getTag();
                        // Same flow as the open button, but with the Close command value.
                        DataUtils.hdcontrolWaterService(water.get("hdid").toString(), WMeterCtrlType.Close.getValue(),new MyResponseHandler(){
                            @Override
                            protected void OnSuccess(JSONObject response) throws JSONException {
                                Toast.show("水表控制成功");
                                loadData();
                            }
                            @Override
                            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                                Toast.show(errorMsg);

                            }
                            @Override
                            public void onException(Request request, Exception e) {
                                Toast.show("水表控制失败");
                            }
                        });
                    }
                }
            });
        }
    }
}
