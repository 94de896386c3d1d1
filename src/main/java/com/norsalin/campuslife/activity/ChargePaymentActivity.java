/*
 * Lets the user pay the part of a charge that the balance does not cover, then continues to
 * charging. It gets money, allmoney and qrcode as float and string extras from
 * ChargeListDetailActivity or ChargeTimeActivity, shows the amount and offers three payment
 * options. The first two options only show a not-supported message, and any other state goes to
 * ChargePayKit.pay. On success it finishes the list, detail and time screens through their static
 * getInstance hooks, then itself, and opens a new ChargeDetailActivity. On failure it closes the
 * time and detail screens and itself.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.alipay.ChargePayKit;
import com.norsalin.campuslife.alipay.PayHandler;

public class ChargePaymentActivity extends CBSActivity {
    private TextView moneyView;
    private RadioGroup payTypeView;
    private Button submitView;
    private float money;
    private String qrcode;
    private float allmoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_payment);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargePaymentActivity.this.finish();
            }
        });

        // The senders put these as float extras. A missing key, or a value of another type, yields
        // the default 0.
        money = getIntent().getFloatExtra("money", 0);
        qrcode = getIntent().getStringExtra("qrcode");
        allmoney = getIntent().getFloatExtra("allmoney", 0);

        moneyView = (TextView) findViewById(R.id.payment_money);
        payTypeView = (RadioGroup) findViewById(R.id.radiogroup_platform);
        submitView = (Button) findViewById(R.id.submit);

        // The third button is preselected, so submitting without a change pays with payType 1.
        payTypeView.check(R.id.platform_radiobutton3);

        ((RadioButton) findViewById(R.id.platform_radiobutton1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payTypeView.check(R.id.platform_radiobutton1);
                }
            }
        });
        ((RadioButton) findViewById(R.id.platform_radiobutton2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payTypeView.check(R.id.platform_radiobutton2);
                }
            }
        });
        ((RadioButton) findViewById(R.id.platform_radiobutton3)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    payTypeView.check(R.id.platform_radiobutton3);
                }
            }
        });

        // moneyView shows the float as it came, while the message below rounds it with formit. The
        // senders already round, so the two normally agree.
        moneyView.setText(money + "");
        ((TextView)findViewById(R.id.charge_payment_text)).setText("您的余额不足," + formit(money) + "元可选择其他方式付款");
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the checked button to a pay type: the first gives 2, the second 3 and the
                // third 1. With nothing checked, payType stays 0 and still reaches the pay branch.
                int payType = 0;
                if (payTypeView.getCheckedRadioButtonId() == R.id.platform_radiobutton1) {
                    payType = 2;
                } else if (payTypeView.getCheckedRadioButtonId() == R.id.platform_radiobutton2) {
                    payType = 3;
                } else if (payTypeView.getCheckedRadioButtonId() == R.id.platform_radiobutton3) {
                    payType = 1;
                }
                if (payType == 2) {
                    Toast.show("暂时不支持微信支付");
                } else if (payType == 3) {
                    Toast.show("暂时不支持QQ支付");
                } else {
                    // Pays the shortfall in money for the serial in qrcode. The outcome arrives in
                    // exactly one of the three PayHandler callbacks.
                    ChargePayKit.pay(ChargePaymentActivity.this, payType, money, qrcode, new PayHandler() {
                        @Override
                        public void onSuccess() {
                            Toast.show("已开始充电");
                            // getInstance returns null for a screen that is not open
                            // (ChargeTimeActivity clears it in finish), so each screen is checked
                            // before it is closed.
                            if (ChargeListActivity.getInstance() != null){
                                ChargeListActivity.getInstance().finish(0,0);
                            }
                            if (ChargeDetailActivity.getInstance() != null) {
                                ChargeDetailActivity.getInstance().finish(0,0);
                            }
                            if (ChargeTimeActivity.getInstance() != null) {
                                ChargeTimeActivity.getInstance().finish(0,0);
                            }
                            // This screen is finished before the detail screen starts, so it does
                            // not stay in the back stack behind it.
                            ChargePaymentActivity.this.finish();
                            Intent intent = new Intent(ChargePaymentActivity.this, ChargeDetailActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            Toast.show(message + "");
                            if (ChargeTimeActivity.getInstance() != null) {
                                ChargeTimeActivity.getInstance().finish(0,0);
                            }
                            if (ChargeDetailActivity.getInstance() != null) {
                                ChargeDetailActivity.getInstance().finish(0,0);
                            }
                            ChargePaymentActivity.this.finish();
                        }

                        @Override
                        public void onException(Exception exception) {
                            // An exception only shows a message and leaves this screen open, so
                            // submit can be pressed again.
                            Toast.show("充电失败,请稍后再试!");
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the same two-decimal rounding as the other charge screens. For example, 4.999 becomes
     * 499.9, which rounds to 500 and comes back as 5.0.
     */
    private float formit(float value) {
        return Math.round(value * 100.0F) / 100.0F;
    }
}
