/*
 * Lets the user pick how many hours to charge, then either starts the charge or sends the
 * shortfall to ChargePaymentActivity. The hourly price, the balance and the serial arrive as the
 * price, leftmoney and qrcode extras. The plus and minus buttons change hours, never below 1, and
 * show() redraws the hours and the total. A static instance is set in onCreate and cleared in
 * finish, so ChargePaymentActivity can close this screen after a payment.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivex.network.Request;
import com.renvivex.utils.ui.LoadingFrameLayout;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeTimeActivity extends BaseActivity {
    /**
     * Starts at one hour. The minus button never takes it below 1, and the plus button has no
     * upper limit.
     */
    private int hours = 1;
    private float price = 0;
    private float leftmoney = 0;

    private TextView moneyView;
    private TextView timeView;

    private LoadingFrameLayout loadingFrameLayout;
    private String qrcode;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    private static ChargeTimeActivity instance;

    public static ChargeTimeActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_time);

        instance = this;

        // A default of -1 marks a missing price. A negative price shows an error and calls finish,
        // which also clears instance.
        price = getIntent().getFloatExtra("price", -1);
        if (price < 0) {
            Toast.makeText(this, "错误的充电信息", Toast.LENGTH_SHORT).show();
            finish();
        }
        // A missing balance counts as 0, so the whole price has to be paid.
        leftmoney = getIntent().getFloatExtra("leftmoney", 0);
        qrcode = getIntent().getStringExtra("qrcode");

        loadingFrameLayout = (LoadingFrameLayout) findViewById(R.id.charge_time_loading);
        moneyView = (TextView) findViewById(R.id.charge_time_money);
        timeView = (TextView) findViewById(R.id.charge_time_time);

        findViewById(R.id.charge_time_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hours++;
                show();
            }
        });
        findViewById(R.id.charge_time_reduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hours > 1) {
                    hours--;
                    show();
                }
            }
        });

        findViewById(R.id.button_charge_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: price 2.5, 3 hours and leftmoney 4 leave 3.5 to pay. The difference is
                // rounded to cents first; zero or less means the balance covers it and charging
                // starts directly.
                float cmoney = formit(price * hours - leftmoney);
                if (cmoney > 0) {
                    // balance is not enough, pay the difference
                    Intent intent = new Intent(ChargeTimeActivity.this, ChargePaymentActivity.class);
                    intent.putExtra("money", cmoney);
                    intent.putExtra("qrcode", qrcode);
                    // allmoney is the rounded full price, for example 2.5 × 3 = 7.5, while money
                    // carries only the shortfall.
                    intent.putExtra("allmoney", formit(price * hours));
                    startActivity(intent);
                } else {
                    //充电
                    loadingFrameLayout.startLoading();
                    DataUtils.dochargeChargeService(qrcode, new MyResponseHandler() {
                        @Override
                        protected void OnSuccess(JSONObject response) throws JSONException {
                            loadingFrameLayout.stopLoading();
                            Intent intent = new Intent(ChargeTimeActivity.this, ChargeDetailActivity.class);
                            // Finishing first keeps this screen out of the back stack behind the
                            // detail screen.
                            finish(0, 0);
                            startActivity(intent);
                        }

                        @Override
                        protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                            loadingFrameLayout.stopLoading();
                            com.renvivex.utils.ui.Toast.show(errorMsg + "...");
                        }

                        @Override
                        public void onException(Request request, Exception e) {
                            loadingFrameLayout.stopLoading();
                            android.widget.Toast.makeText(ChargeTimeActivity.this, "充电失败", android.widget.Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the labels each time the screen comes back, including its first appearance after
        // onCreate.
        show();

    }

    private void show() {
        timeView.setText(hours + "小时");
        // The total is price times hours rounded to cents. For example, 1.2 × 3 gives 3.6000001,
        // which is scaled to 360 and shown as 3.6.
        moneyView.setText(formit(price * hours) + "");
    }

    private float formit(float value) {
        return Math.round(value * 100.0F) / 100.0F;
    }

    @Override
    public void finish() {
        // Clearing the static before finishing means getInstance no longer hands out this screen
        // once it has closed.
        instance = null;
        super.finish();
    }
}
