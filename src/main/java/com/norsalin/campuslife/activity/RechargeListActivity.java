/*
 * Lists the user's payment records in a RecyclerView and has a button that opens RechargeActivity.
 * The list is reloaded in onResume, so it is fetched when the screen first appears and again on
 * return from the recharge screen. loadData replaces the contents of the shared data list that
 * MyAdapter reads and then notifies the adapter.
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

import com.renvivex.network.Request;
import com.renvivex.utils.F;
import com.renvivex.utils.ui.LoadingFrameLayout;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeListActivity extends BaseActivity {

    private LoadingFrameLayout loadingFrameLayout;
    private MyAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Shared with MyAdapter. It is cleared and refilled in place rather than reassigned, so the
     * adapter always reads the current list.
     */
    private List<Map<String, Object>> data = new ArrayList<>();

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_list);

        loadingFrameLayout = (LoadingFrameLayout) findViewById(R.id.recharge_list_loading);
        recyclerView = (RecyclerView) findViewById(R.id.recharge_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);

        findViewById(R.id.recharge_list_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RechargeListActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        // The loading overlay is started here and stopped in each of the three callbacks, so every
        // outcome hides it.
        loadingFrameLayout.startLoading();
        DataUtils.paylistPayService(new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject data) throws JSONException {
                loadingFrameLayout.stopLoading();
                JSONObject result = data.getJSONObject("data");
                JSONArray paylist = result.getJSONArray("result1");
                // jsonArray2List turns each record object in result1 into a map keyed by field
                // name.
                List<Map<String, Object>> list = F.Json.jsonArray2List(paylist);
                RechargeListActivity.this.data.clear();
                RechargeListActivity.this.data.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void OnFailure(int errorCode, String msg, JSONObject object) throws JSONException {
                loadingFrameLayout.stopLoading();
                // Prefixing "" turns a null message into the text "null" instead of passing null.
                Toast.makeText(RechargeListActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Request request, Exception e) {
                loadingFrameLayout.stopLoading();
                Toast.makeText(RechargeListActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads rows from the activity's data list, and getItemCount follows its size, so
     * notifyDataSetChanged redraws after each load.
     */
    private class MyAdapter extends RecyclerView.Adapter<ChargeHolder>  {

        @Override
        public ChargeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_recharge_list, parent, false);
            return new ChargeHolder(view);
        }

        @Override
        public void onBindViewHolder(ChargeHolder holder, int position) {
            Map<String, Object> items = data.get(position);
            // Concatenating with "" shows a missing key as "null" instead of throwing.
            holder.xhView.setText(items.get("xh")+"");
            holder.paytimeView.setText(items.get("paytime")+"");
            holder.paymoneyView.setText(items.get("paymoney")+"");
            holder.paytypeView.setText(items.get("paytype")+"");
            holder.itemView.setTag(items);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Looks up the four TextViews once per inflated row, so binding only sets text.
     */
    private class ChargeHolder extends RecyclerView.ViewHolder {
        public TextView xhView;
        public TextView paytimeView, paymoneyView, paytypeView;

        public ChargeHolder(View itemView) {
            super(itemView);
            xhView = (TextView)itemView.findViewById(R.id.item_xh);
            paytimeView = (TextView)itemView.findViewById(R.id.item_paytime);
            paymoneyView = (TextView)itemView.findViewById(R.id.item_paymoney);
            paytypeView = (TextView)itemView.findViewById(R.id.item_paytype);
        }
    }
}
