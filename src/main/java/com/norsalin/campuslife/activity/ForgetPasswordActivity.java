/*
 * Resets a password by phone number. The SMS button asks SMSSDK to send a code to a +86 number and
 * starts a 60-second countdown on that button. The submit button checks the phone, code and new
 * password, then sends them through DataUtils.resetpassword. The countdown lives in the shared
 * time field and timeHandler, which posts itself again each second until time reaches 0. onDestroy
 * removes any pending tick. On success the screen closes; on a server failure its message is
 * shown.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.renvivex.network.Request;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
    private EditText usernameView;
    private EditText smsView;
    private Button getSmsView;
    private EditText passwordView;
    private Button submitView;

    /**
     * Seconds left before the code can be requested again. 0 means no countdown is running; a
     * request sets it to 60.
     */
    private int time = 0;

    /**
     * Each tick decrements time. While time is positive it shows the remaining seconds and
     * schedules the next tick in 1000 ms; at 0 it restores the button. Example: starting at 60,
     * the first tick after one second shows 59, and the 60th tick reaches 0 and makes the button
     * clickable again.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            time--;
            if (time > 0) {
                getSmsView.setText(time + "秒");
                timeHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                getSmsView.setClickable(true);
                getSmsView.setBackgroundResource(R.drawable.button_fillet_lightblue);
                getSmsView.setText("获取验证码");
            }
        }
    };

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpassword);

        usernameView = (EditText) findViewById(R.id.reg_username);
        smsView = (EditText) findViewById(R.id.reg_sms);
        getSmsView = (Button) findViewById(R.id.reg_sms_get);
        passwordView = (EditText) findViewById(R.id.reg_password);
        submitView = (Button) findViewById(R.id.reg_submit);

        getSmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameView.getText().toString();
                // Only emptiness and a minimum of 11 characters are checked. Longer or non-digit
                // input is passed to SMSSDK unchanged.
                if (username.equals("")) {
                    Toast.show("请输入手机号");
                } else if (username.length() < 11) {
                    Toast.show("手机号长度不足");
                } else {
                    // The country code "86" is fixed, so every code request targets a +86 number.
                    SMSSDK.getVerificationCode("86", username);
                    time = 60;
                    // The button is disabled until the countdown ends, so repeated taps cannot
                    // send another code or start a second chain of ticks.
                    getSmsView.setClickable(false);
                    getSmsView.setText(time + "秒");
                    // The label already shows 60 seconds, so the first decrement is delayed one
                    // second to keep the display in step.
                    timeHandler.sendEmptyMessageDelayed(0, 1000);
                    getSmsView.setBackgroundResource(R.mipmap.button_fillet_gray);
                }
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameView.getText().toString();
                String sms = smsView.getText().toString();
                String password = passwordView.getText().toString();
                // Checks run in this order and stop at the first failure: the phone number as for
                // the SMS code request, SMS code, empty password, then a password shorter than 6
                // characters.
                if (username.equals("")) {
                    Toast.show("请输入手机号");
                } else if (username.length() < 11) {
                    Toast.show("手机号长度不足");
                } else if (sms.equals("")) {
                    Toast.show("请输入短信验证码");
                } else if (password.equals(""))
                    Toast.show("请输入密码");
				else if (password.length()<6) {
					Toast.show("密码长度不足");
				}
				else
                    resetpassword(username, password, sms);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown ends with the screen.
        timeHandler.removeMessages(0);
    }

    private void resetpassword(String username, String password, String verificationcode) {
        // Exactly one of the three callbacks shows a toast. Only OnSuccess closes the screen;
        // failures leave the input in place for another try.
        DataUtils.resetpassword(username, password, verificationcode, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                Toast.show("密码修改成功");
                finish();
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                Toast.show(errorMsg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("密码修改失败");
            }
        });
    }

    /**
     * Finishes a live login screen and starts MainActivity only if no instance exists, so no
     * second copy is created. It then closes this screen.
     */
    private void toMain() {
        if (LoginActivity.getInstance() != null)
            LoginActivity.getInstance().finish();
        if (MainActivity.getInstance() == null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
