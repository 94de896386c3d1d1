/*
 * Shows the current charging session in seven text views filled from a single status request made
 * when the screen is created. The activity also publishes itself through a static getInstance, set
 * in onCreate and cleared in onDestroy only while it still points at this screen.
 */
package com.norsalin.campuslife.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivex.network.Request;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeDetailActivity extends BaseActivity {
    /**
     *上下文对象
     */
    private static ChargeDetailActivity instance = null;

    protected int getBackViewId() {
        return R.id.back;
    }
    private TextView stateView;

    private TextView locationView;

    private TextView bgtimeView;

    private TextView durationView;

    private TextView quantityView;
    private TextView priceView;
    private TextView amountView;

    /**
     * May return null, so callers must check before use.
     */
    public static ChargeDetailActivity getInstance(){
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.charge_detail);
        // Set after the layout is in place, before the views are looked up and the request starts.
        instance = this;

        stateView = (TextView) findViewById(R.id.charge_detail_state);
        locationView = (TextView) findViewById(R.id.charge_detail_location);
        bgtimeView = (TextView) findViewById(R.id.charge_detail_bgtime);
        durationView = (TextView) findViewById(R.id.charge_detail_duration);
        quantityView = (TextView) findViewById(R.id.charge_detail_quantity);
        priceView = (TextView) findViewById(R.id.charge_detail_price);
        amountView = (TextView) findViewById(R.id.charge_detail_money);

        loadData();

    }

    private void loadData() {
        DataUtils.chargestatusChargeService(new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONObject data = response.getJSONObject("data");
                JSONArray result1 = data.getJSONArray("result1");
                // Only the first record of result1 is shown; an empty array throws JSONException
                // here and no view is filled.
                JSONObject result = result1.getJSONObject(0);

                // Each value is shown as the raw string from the reply, with no formatting or
                // units added.
                stateView.setText(result.getString("chargestatus"));
                locationView.setText(result.getString("position"));
                bgtimeView.setText(result.getString("bgtime"));
                durationView.setText(result.getString("duration"));
                quantityView.setText(result.getString("quantity"));
                priceView.setText(result.getString("price"));
                amountView.setText(result.getString("amount"));


            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                // Appending an empty string shows the text null when the server sends no message.
                Toast.makeText(ChargeDetailActivity.this, errorMsg+"", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.makeText(ChargeDetailActivity.this, "获取充电信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Released with the screen; a newer detail screen may already have taken its place.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
