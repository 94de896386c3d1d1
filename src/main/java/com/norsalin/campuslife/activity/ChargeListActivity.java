/*
 * Lists charging sites with their free, charging and faulty counts, and lets the user start a
 * charge from a serial number that is either scanned or typed. Both ways end in toCharge, which
 * fetches leftmoney and allmoney and then either asks the server to start charging or opens
 * ChargePaymentActivity with the difference. loadData fills the site list once, at creation.
 * Tapping a row opens ChargeListDetailActivity for that site, using the map stored in the row's
 * tag. A static field exposes the live instance: onCreate sets it and finish() clears it.
 */
package com.norsalin.campuslife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.network.Request;
import com.renvivex.utils.F;
import com.renvivex.utils.ui.LoadingFrameLayout;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.norsalin.campuslife.ui.InputDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeListActivity extends BaseActivity {

    /**
     * getInstance returns the most recently created screen, or null once that screen has gone
     * through finish().
     */
    private static ChargeListActivity instance;

    private RecyclerView recyclerView;
    private List<Map<String, Object>> data = new ArrayList<>();
    private MyAdapter adapter;
    private LoadingFrameLayout loadingFrameLayout;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    public static ChargeListActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_list);
        instance = this;
        loadingFrameLayout = (LoadingFrameLayout) findViewById(R.id.charge_list_loading);
        recyclerView = (RecyclerView) findViewById(R.id.charge_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        findViewById(R.id.button_charge_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Choosing item 0 opens ScanActivity for a result with request code 1. Item 1
                // dismisses this list dialog and opens a text input whose confirm runs toCharge.
                AlertDialog alertDialog = new AlertDialog.Builder(ChargeListActivity.this)
                        .setTitle("获取序列号")
                        .setItems(new String[]{"扫码", "输入"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent(ChargeListActivity.this, ScanActivity.class);
                                    startActivityForResult(intent, 1);
                                } else if (which == 1) {
                                    dialog.dismiss();
                                    InputDialogFragment inputDialogFragment = new InputDialogFragment();
                                    inputDialogFragment.setTitle("输入序列号");
                                    inputDialogFragment.setOnConfirmListener(new InputDialogFragment.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(CBSDialogFragment dialogFragment, String input) {
                                            // Null or empty input keeps the input dialog open and
                                            // shows a prompt, so toCharge never receives an empty
                                            // serial from this path.
                                            if (input == null || input.equals("")) {
                                                Toast.show("请输入序列号后八位");
                                            } else {
                                                dialogFragment.dismiss();
                                                toCharge(input);
                                            }
                                        }
                                    });
                                    inputDialogFragment.show(getSupportFragmentManager(), "input");
                                }
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
            }
        });
        loadData();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result returned with RESULT_OK is read as a scan, and the serial is taken from its
        // id extra.
        if (resultCode == RESULT_OK) {
            String qrcode = data.getStringExtra("id");
            toCharge(qrcode);
        }
    }

    private void toCharge(final String qrcode) {
        // The overlay started here is stopped on every handler path below, in both the price
        // request and the nested start request, so a failure does not leave it running.
        loadingFrameLayout.startLoading();
        DataUtils.priceinfoChargeService(new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                // Only the first entry of data.result1 is read, and its leftmoney and allmoney
                // decide the branch.
                JSONObject result = response.getJSONObject("data").getJSONArray("result1").getJSONObject(0);
                double leftmoney = result.getDouble("leftmoney");
                double allmoney = result.getDouble("allmoney");
                // Equal values count as enough. leftmoney 5.0 with allmoney 5.0 starts charging
                // directly, while leftmoney 3.0 with allmoney 5.0 opens payment with money 2.0 and
                // allmoney 5.0.
                if (leftmoney >= allmoney) {
                    DataUtils.dochargeChargeService(qrcode, new MyResponseHandler() {
                        @Override
                        protected void OnSuccess(JSONObject response) throws JSONException {
                            loadingFrameLayout.stopLoading();
                            Intent intent = new Intent(ChargeListActivity.this, ChargeDetailActivity.class);
                            finish(0, 0);
                            startActivity(intent);
                        }

                        @Override
                        protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                            loadingFrameLayout.stopLoading();
                            Toast.show("" + errorMsg);
                        }

                        @Override
                        public void onException(Request request, Exception e) {
                            loadingFrameLayout.stopLoading();
                            android.widget.Toast.makeText(ChargeListActivity.this, "充电失败", android.widget.Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    loadingFrameLayout.stopLoading();
                    Intent intent = new Intent(ChargeListActivity.this, ChargePaymentActivity.class);
                    // The difference is cast to float and rounded to two decimals by formit, and
                    // the serial is passed along with the amounts.
                    intent.putExtra("money", formit((float) (allmoney - leftmoney)));
                    intent.putExtra("allmoney", formit((float) allmoney));
                    intent.putExtra("qrcode", qrcode);
                    startActivity(intent);
                }
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                loadingFrameLayout.stopLoading();
                android.widget.Toast.makeText(ChargeListActivity.this, "获取充电信息失败", android.widget.Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Request request, Exception e) {
                loadingFrameLayout.stopLoading();
                android.widget.Toast.makeText(ChargeListActivity.this, "获取充电信息失败", android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadData() {
        DataUtils.getlistChargeService(new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                // The site rows replace the list contents in place, and the adapter shows them
                // after notifyDataSetChanged. Failure and exception only show a message and leave
                // the list as it was.
                JSONArray result1 = response.getJSONObject("data").getJSONArray("result1");
                List<Map<String, Object>> result = F.Json.jsonArray2List(result1);
                data.clear();
                data.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                android.widget.Toast.makeText(ChargeListActivity.this, "获取信息失败", android.widget.Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Request request, Exception e) {
                android.widget.Toast.makeText(ChargeListActivity.this, "获取信息失败", android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One listener is shared by every row. It reads the row map from the view's tag, which
     * onBindViewHolder sets, and ignores views with no tag yet. It then passes rid and rname on as
     * the id and name extras.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Map<String, Object> result = (Map<String, Object>) v.getTag();
                Intent intent = new Intent(ChargeListActivity.this, ChargeListDetailActivity.class);
                intent.putExtra("id", result.get("rid").toString());
                intent.putExtra("name", result.get("rname").toString());
                startActivity(intent);
            }
        }
    };

    @Override
    public void finish() {
        instance = null;
        super.finish();
    }

    private class MyAdapter extends RecyclerView.Adapter<ChargeHolder> {
        @Override
        public ChargeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_charge_list, parent, false);
            return new ChargeHolder(view);
        }

        @Override
        public void onBindViewHolder(ChargeHolder holder, int position) {
            Map<String, Object> result = data.get(position);
            // Each count is joined to a suffix string, so any value type displays. Storing the map
            // as the tag below is what lets the shared click listener find this row.
            holder.nameView.setText((String) result.get("rname"));
            holder.freeNumView.setText(result.get("freenums") + "位");
            holder.chargingNumView.setText(result.get("chargingnums") + "位");
            holder.errorNumView.setText(result.get("errnums") + "位");
            holder.itemView.setTag(result);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private class ChargeHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView freeNumView;
        public TextView chargingNumView;
        public TextView errorNumView;

        public ChargeHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            freeNumView = (TextView) itemView.findViewById(R.id.item_free);
            chargingNumView = (TextView) itemView.findViewById(R.id.item_charging);
            errorNumView = (TextView) itemView.findViewById(R.id.item_error);
            itemView.setOnClickListener(itemClick);
        }
    }

    /**
     * Rounds to two decimals by multiplying by 100, rounding to the nearest int and dividing by
     * 100. For example, 2.346 becomes 234.6, then 235, then 2.35.
     */
    private float formit(float value) {
        return Math.round(value * 100) / 100.0f;
    }
}
