/*
 * Collects a refund request: account, name, amount and payment type. On start, getLeft fetches the
 * refundable balance into left and leftView. On submit, the checked radio button is mapped to a
 * type code, two types are refused with a message, and the three text fields are checked in order.
 * The amount must parse, be non-zero and not exceed left. A valid form is sent with
 * refundapplyPayService, and the screen closes once the server accepts it.
 */
package com.norsalin.campuslife.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.network.Request;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退款
 */
public class RefundActivity extends CBSActivity {
    private EditText accountView;
    private EditText nameView;
    private EditText moneyView;
    /**
     * Shows the refundable balance returned by getLeft.
     */
    private TextView leftView;
    private RadioGroup payTypeView;
    private Button submitView;

    /**
     * Stays -1 until getLeft succeeds, so before that any positive amount fails the money > left
     * check; for example, 5 > -1 is rejected.
     */
    private float left = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        accountView = (EditText) findViewById(R.id.refund_account);
        nameView = (EditText) findViewById(R.id.refund_name);
        moneyView = (EditText) findViewById(R.id.refund_money);
        leftView = (TextView) findViewById(R.id.refund_left);
        payTypeView = (RadioGroup) findViewById(R.id.radiogroup_platform);
        submitView = (Button) findViewById(R.id.submit);

        // The third button is checked by default, and it maps to type 1, the only type that goes
        // on to validation.
        payTypeView.check(R.id.platform_radiobutton3);

        ((RadioButton)findViewById(R.id.platform_radiobutton1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Checking through the group keeps getCheckedRadioButtonId, read on submit, in step
            // with the button the user checked.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    payTypeView.check(R.id.platform_radiobutton1);
                }
            }
        });
        ((RadioButton)findViewById(R.id.platform_radiobutton2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    payTypeView.check(R.id.platform_radiobutton2);
                }
            }
        });
        ((RadioButton)findViewById(R.id.platform_radiobutton3)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    payTypeView.check(R.id.platform_radiobutton3);
                }
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button 1 maps to 2, button 2 to 3 and button 3 to 1. If no button is checked,
                // type stays 0.
                int type = 0;
                if (payTypeView.getCheckedRadioButtonId() == R.id.platform_radiobutton1) {
                    type = 2;
                } else if(payTypeView.getCheckedRadioButtonId() == R.id.platform_radiobutton2){
                    type = 3;
                } else if(payTypeView.getCheckedRadioButtonId() == R.id.platform_radiobutton3){
                    type = 1;
                }

                // Types 2 and 3 stop here with a message; any other value, including 0, goes on to
                // validation.
                if (type == 2) {
                    Toast.show("暂时不支持微信支付");
                } else if (type == 3) {
                    Toast.show("暂时不支持QQ支付");
                } else {
                    // Account, name and amount are checked in that order, and only the first empty
                    // field is reported.
                    String account = accountView.getText().toString();
                    if (account.equals("")) {
                        Toast.show("请输入您的账号");
                    } else {
                        String name = nameView.getText().toString();
                        if (name.equals("")) {
                            Toast.show("请输入您的姓名");
                        } else {
                            String m = moneyView.getText().toString();
                            if (m.equals("")) {
                                Toast.show("请输入您的退费金额");
                            } else {
                                float money;
                                // Text that is not a number shows an error and ends the click
                                // handler without sending anything.
                                try {
                                    money = Float.parseFloat(m);
                                } catch (NumberFormatException e) {
                                    Toast.show("请输入正确的退费金额");
                                    return;
                                }
                                // Zero is treated the same as a missing amount. Anything above
                                // left is rejected, so 30 with left 25.5 fails while 25.5 passes.
                                if (money == 0) {
                                    Toast.show("请输入您的退费金额");
                                } else if(money > left){
                                    Toast.show("请输入正确的退费金额");
                                } else {
                                    // On success the screen is closed after the confirmation
                                    // message, so the request is sent only once per screen.
                                    DataUtils.refundapplyPayService(type, money, name, account, new MyResponseHandler() {
                                        @Override
                                        protected void OnSuccess(JSONObject response) throws JSONException {
                                            Toast.show("退费申请已提交");
                                            finish();
                                        }

                                        @Override
                                        protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                                            Toast.show("" + errorMsg);
                                        }

                                        @Override
                                        public void onException(Request request, Exception e) {
                                            Toast.show("退费申请提交失败");
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });

        getLeft();
    }

    /**
     * Reads "refundmoney" from the first element of result1, shows it and parses it into left. If
     * the array is empty or the key is missing, a message is shown and left keeps its previous
     * value.
     */
    private void getLeft() {
        DataUtils.refundmoneyPayService(new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONObject data = response.getJSONObject("data");
                JSONArray result1 = data.getJSONArray("result1");
                if (result1.length() > 0  &&
                        result1.getJSONObject(0).has("refundmoney")) {
                    String m = result1.getJSONObject(0).getString("refundmoney");
                    leftView.setText(""+m);
                    left = Float.parseFloat(m);
                } else {
                    Toast.show("获取余额失败");
                }
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                Toast.show("" + errorMsg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取余额失败");
            }
        });
    }

}
