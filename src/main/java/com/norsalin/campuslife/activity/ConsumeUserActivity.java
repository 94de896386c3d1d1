/*
 * Lists one filtered category of spending. It reads the year, month and filter type from the
 * launching intent and closes at once with a toast when the type is missing or zero. Otherwise it
 * titles the screen with the filter's name, requests the filtered records, and shows a header date
 * and sum plus one row per record.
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
import com.norsalin.campuslife.type.FilterType;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeUserActivity extends BaseActivity {

    private TextView titleView;
    private TextView dateView;
    private TextView moneyView;
    private LinearLayout listView;
    /**
     * Filter value from the intent; getIntExtra's default 0 stands for an absent extra.
     */
    private int type;
    private String year;
    private String month;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consume_user);
        // getStringExtra gives null when the sender put no value, for example when no month was
        // selected yet; these are passed to the request unchanged.
        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");
        type = getIntent().getIntExtra("filtertype", 0);
        if (type == 0) {
            Toast.show("数据错误");
            finish();
            // Returning after finish keeps the view lookups and the request from running for an
            // invalid type.
            return;
        }
        titleView = (TextView) findViewById(R.id.record_user_name);
        titleView.setText(FilterType.getName(type));
        dateView = (TextView) findViewById(R.id.record_user_year);
        moneyView = (TextView) findViewById(R.id.record_user_money);
        listView = (LinearLayout) findViewById(R.id.record_user_list);
        loadData();
    }

    /**
     * Requests records for the stored year, month and type; result1's first element fills the
     * header and result2 fills the list.
     */
    private void loadData() {
        DataUtils.usedfilterPayService(year, month, type, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject jsonObject) throws JSONException {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray result1 = data.getJSONArray("result1");
                JSONObject result = result1.getJSONObject(0);
                dateView.setText(result.getString("date"));
                moneyView.setText(result.getString("usedsum"));
                JSONArray result2 = data.getJSONArray("result2");
                showList(F.Json.jsonArray2List(result2));
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject jsonObject) throws JSONException {
                Toast.show(errorMsg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取数据失败");
            }
        });
    }

    /**
     * Rebuilds the list from scratch with one row per record, keeping the row layout's own text
     * colours, unlike the details screen, which sets them.
     */
    private void showList(List<Map<String, Object>> resultList) {
        listView.removeAllViews();
        for (Map<String, Object> map : resultList) {
            View view = getLayoutInflater().inflate(R.layout.item_consume_details, listView, false);
            TextView timeView = (TextView) view.findViewById(R.id.item_time);
            TextView nameView = (TextView) view.findViewById(R.id.item_name);
            TextView moneyView = (TextView) view.findViewById(R.id.item_money);
            timeView.setText(map.get("date").toString());
            nameView.setText(map.get("type").toString());
            moneyView.setText(map.get("used").toString());
            listView.addView(view);
        }
    }
}
