/*
 * Shows one user's recharge records for the year and month passed as extras by the popup menu of
 * RechargeDetailsActivity. onCreate reads the extras, puts the name in the title and calls
 * loadData once. The response fills the date and total fields, and showList builds one row per
 * record.
 */
package com.norsalin.campuslife.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.network.Request;
import com.renvivex.utils.F;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeUserActivity extends BaseActivity {

    private String year, month, name;
    private TextView titleView, yearView, moneyView;
    private LinearLayout listView;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_user);

        // All three extras are sent unchanged in the request; month is the bare month value the
        // details screen took from its selected bar.
        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");
        name = getIntent().getStringExtra("name");

        titleView = (TextView) findViewById(R.id.recharge_user_name);
        titleView.setText(name);
        yearView = (TextView) findViewById(R.id.recharge_user_year);
        moneyView = (TextView) findViewById(R.id.recharge_user_money);
        listView = (LinearLayout) findViewById(R.id.recharge_user_list);

        loadData();
    }

    private void loadData() {
        // In the response, result1 at index 0 holds the period label and sum, and result2 holds
        // the individual records.
        DataUtils.rechargefilterPayService(year, month, name, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject data) throws JSONException {
                JSONObject result = data.getJSONObject("data");
                JSONArray result1 = result.getJSONArray("result1");
                JSONObject jsonObject1 = result1.getJSONObject(0);
                yearView.setText(jsonObject1.getString("date"));
                moneyView.setText(jsonObject1.getString("moneysum"));

                JSONArray result2 = result.getJSONArray("result2");
                showList(F.Json.jsonArray2List(result2));
            }

            @Override
            protected void OnFailure(int errorCode, String msg, JSONObject object) throws JSONException {
                // A failure reported by the server shows its message; a transport or parsing
                // exception shows a fixed one.
                Toast.show(msg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取数据失败");
            }
        });
    }

    /**
     * Clears and refills the list with one inflated row per record. Each record needs date,
     * username and money keys because toString is called on each value.
     */
    private void showList(List<Map<String, Object>> data) {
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
