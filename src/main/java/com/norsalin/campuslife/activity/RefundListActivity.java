/*
 * Lists the user's refund records in a RecyclerView and offers a button that opens RefundActivity.
 * Records are reloaded on every onResume, so returning from the refund form shows the updated
 * list. The data list is the adapter's only source. Each successful response replaces its contents
 * and notifies the adapter, while each callback stops the loading indicator.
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

public class RefundListActivity extends BaseActivity {
    private LoadingFrameLayout loadingFrameLayout;
    private RecyclerView recyclerView;

    /**
     * Backing list read by MyAdapter by position; it is replaced in full on each successful load.
     */
    private List<Map<String, Object>> data = new ArrayList<>();

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_list);

        loadingFrameLayout = (LoadingFrameLayout) findViewById(R.id.refund_list_loading);
        recyclerView = (RecyclerView) findViewById(R.id.refund_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Created in onCreate, which runs before onResume, so the adapter exists when loadData
        // first uses it.
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        findViewById(R.id.refund_list_refund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RefundListActivity.this,RefundActivity.class);
                startActivity(intent);
            }
        });
    }

    private MyAdapter adapter;

    /**
     * Caches the five text views of one inflated row so binding does not search the view tree
     * again.
     */
    private class ChargeHolder extends RecyclerView.ViewHolder {
        public TextView xhView;
        public TextView refundtimeView;
        public TextView refundmoneyView;
        public TextView refundtypeView;
        public TextView refundstatusView;

        public ChargeHolder(View itemView) {
            super(itemView);
            xhView = (TextView) itemView.findViewById(R.id.item_xh);
            refundtimeView = (TextView) itemView.findViewById(R.id.item_refundtime);
            refundmoneyView = (TextView) itemView.findViewById(R.id.item_refundmoney);
            refundtypeView = (TextView) itemView.findViewById(R.id.item_refundtype);
            refundstatusView = (TextView) itemView.findViewById(R.id.item_refundstatus);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<ChargeHolder> {

        @Override
        public ChargeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_refund_list, parent, false);
            return new ChargeHolder(view);
        }

        @Override
        public void onBindViewHolder(ChargeHolder holder, int position) {
            Map<String, Object> result = data.get(position);
            holder.xhView.setText(""+result.get("xh"));
            holder.refundtimeView.setText(""+result.get("refundtime"));
            holder.refundmoneyView.setText(""+result.get("refundmoney"));
            holder.refundtypeView.setText(""+result.get("refundtype"));
            holder.refundstatusView.setText(""+result.get("refundstatus"));
            holder.itemView.setTag(result);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes to the front, including after RefundActivity closes.
        loadData();
    }

    private void loadData() {
        // The loading indicator started here is stopped in each of the three callbacks.
        loadingFrameLayout.startLoading();
        DataUtils.refundlistPayService(new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                loadingFrameLayout.stopLoading();
                JSONObject data = response.getJSONObject("data");
                JSONArray result1 = data.getJSONArray("result1");

                List<Map<String, Object>> result = F.Json
                        .jsonArray2List(result1);

                // Clearing before adding keeps the list from repeating records across reloads. One
                // full notify then redraws every row.
                RefundListActivity.this.data.clear();
                RefundListActivity.this.data.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                loadingFrameLayout.stopLoading();
                Toast.makeText(RefundListActivity.this, "" + errorMsg,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Request request, Exception e) {
                loadingFrameLayout.stopLoading();
                Toast.makeText(RefundListActivity.this, "获取信息失败",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
