/*
 * Displays one charging session by copying seven string extras from the launching intent straight
 * into labels; nothing is fetched or changed.
 */
package com.norsalin.campuslife.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.norsalin.campuslife.R;

public class ChargeHistoryDetailActivity extends BaseActivity{

    private TextView endtimeView;
    private TextView locationView;
    private TextView durationView;
    private TextView quantityView;
    private TextView priceView;
    private TextView amountView;
    private TextView bgtimeView;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_history_detail);
        endtimeView=(TextView)findViewById(R.id.charge_history_detail_endtime);
        locationView=(TextView)findViewById(R.id.charge_detail_location);
        bgtimeView=(TextView)findViewById(R.id.charge_detail_bgtime);
        durationView=(TextView)findViewById(R.id.charge_detail_duration);
        quantityView=(TextView)findViewById(R.id.charge_detail_quantity);
        priceView=(TextView)findViewById(R.id.charge_detail_price);
        amountView=(TextView)findViewById(R.id.charge_detail_money);
        // These keys must match the ones ChargeHistoryActivity puts; note that the position extra
        // fills the location view. An absent extra yields null from getStringExtra, and TextView
        // shows null as empty text.
        endtimeView.setText(getIntent().getStringExtra("endtime"));
        locationView.setText(getIntent().getStringExtra("position"));
        bgtimeView.setText(getIntent().getStringExtra("bgtime"));
        durationView.setText(getIntent().getStringExtra("duration"));
        quantityView.setText(getIntent().getStringExtra("quantity"));
        priceView.setText(getIntent().getStringExtra("price"));
        amountView.setText(getIntent().getStringExtra("amount"));
    }
}
