/*
 * Shows one month of charging records, as a list of sessions plus two monthly totals, with a
 * tappable month label that opens a picker. The year and month fields are the shared state.
 * showNow fills them at startup, the picker's confirm callback overwrites them, and each then
 * calls loadData, which asks the server for that month and refreshes the list and the totals. The
 * adapter reads the same data list that loadData replaces. Tapping a row hands that row's fields
 * to ChargeHistoryDetailActivity as string extras.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.network.Request;
import com.renvivex.utils.F;
import com.renvivex.utils.S;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.norsalin.campuslife.ui.MonPickerDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeHistoryActivity extends BaseActivity {

    private TextView yearView;
    private TextView monthView;
    private TextView monthcountView;
    private TextView monthusedView;
    private RecyclerView recyclerView;
    /**
     * Holds the rows from the server, each a map of field name to value. loadData replaces the
     * contents in place, so the adapter, which reads this list directly, sees the new rows after
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> data = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Kept as strings because they feed both the labels and the request. The picker click parses
     * them back to ints, so showNow must set them before the label can be tapped.
     */
    private String year;
    private String month;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_history);
        yearView = (TextView) findViewById(R.id.user_bill_year);
        monthView = (TextView) findViewById(R.id.user_bill_month);
        monthcountView = (TextView) findViewById(R.id.user_bill_out);
        monthusedView = (TextView) findViewById(R.id.user_bill_in);
        recyclerView = (RecyclerView) findViewById(R.id.charge_history_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);

        monthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MonPickerDialogFragment monPickerDialogFragment = new MonPickerDialogFragment();
                monPickerDialogFragment.setDate(Integer.parseInt(year), Integer.parseInt(month));
                monPickerDialogFragment.setOnConfirmListener(new MonPickerDialogFragment.OnConfirmListener() {

                    @Override
                    public void onConfirm(CBSDialogFragment dialogFragment, String date) {
                        monPickerDialogFragment.dismiss();
                        // The picker result is split on the hyphen: index 0 becomes the year and
                        // index 1 the month. A year-month value therefore updates both fields
                        // before the labels are redrawn and the data is reloaded.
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
        showNow();
    }

    private void showNow() {
        // Both fields are set through the patterns yyyy and MM before the first load, which gives
        // the picker click values to parse later.
        double now = S.getTimeStamp();
        year = F.Date.format(now, "yyyy");
        month = F.Date.format(now, "MM");
        yearView.setText(year + "年");
        monthView.setText(month + "月");
        loadData();
    }

    private void loadData() {
        DataUtils.chargerecordsChargeService(year, month, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                // data.result1 supplies the session rows and data.result2 the monthly summary. The
                // org.json getters throw JSONException when a key is missing. Because the list is
                // refreshed before result2 is read, a missing result2 leaves the new rows shown
                // and the totals unchanged.
                JSONObject dataObject = response.getJSONObject("data");
                JSONArray result1 = dataObject.getJSONArray("result1");
                List<Map<String, Object>> result = F.Json.jsonArray2List(result1);
                data.clear();
                data.addAll(result);
                adapter.notifyDataSetChanged();
                JSONArray result2 = dataObject.getJSONArray("result2");
                // When result2 is empty, the month has no totals and both show "0".
                if (result2.length() > 0) {
                    // Only the first summary entry is used, and each total falls back to "0" when
                    // its key is absent. An entry holding only chargetimes 3 shows count 3 and
                    // amount 0.
                    JSONObject monthRecord = result2.getJSONObject(0);
                    if (monthRecord.has("chargetimes")) {
                        monthcountView.setText("" + monthRecord.getString("chargetimes"));
                    } else {
                        monthcountView.setText("0");
                    }
                    if (monthRecord.has("chargeamount")) {
                        monthusedView.setText("" + monthRecord.getString("chargeamount"));
                    } else {
                        monthusedView.setText("0");
                    }
                } else {
                    monthcountView.setText("0");
                    monthusedView.setText("0");
                }
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                // Prepending the empty string turns a null errorMsg into the text null instead of
                // throwing.
                Toast.makeText(ChargeHistoryActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.makeText(ChargeHistoryActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class MyAdapter extends RecyclerView.Adapter<ChargeHolder> {
        @Override
        public ChargeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_charge_history, parent, false);
            return new ChargeHolder(view);
        }

        @Override
        public void onBindViewHolder(ChargeHolder holder, int position) {
            // The map is final so the click listener below can capture it. A new listener is
            // attached on every bind, so a recycled holder opens the row it currently shows.
            final Map<String, Object> result = data.get(position);
            holder.nameView.setText("充电情况明细清单");
            holder.timeView.setText("" + result.get("bgtime"));
            holder.descView.setText("充电时长：" + result.get("duration"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChargeHistoryActivity.this, ChargeHistoryDetailActivity.class);
                    // Each extra is built with "" +, so an absent field arrives as the text null.
                    // The server's edtime is sent under the key endtime, which is the key the
                    // detail screen reads.
                    intent.putExtra("endtime", "" + result.get("edtime"));
                    intent.putExtra("position", "" + result.get("position"));
                    intent.putExtra("bgtime", "" + result.get("bgtime"));
                    intent.putExtra("duration", "" + result.get("duration"));
                    intent.putExtra("quantity", "" + result.get("quantity"));
                    intent.putExtra("price", "" + result.get("price"));
                    intent.putExtra("amount", "" + result.get("amount"));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Caches one row's three text views so that binding does not repeat findViewById.
     */
    private class ChargeHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView timeView;
        public TextView descView;

        public ChargeHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            timeView = (TextView) itemView.findViewById(R.id.item_time);
            descView = (TextView) itemView.findViewById(R.id.item_desc);
        }
    }
}
