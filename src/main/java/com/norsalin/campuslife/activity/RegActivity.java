/*
 * Runs the sign-up screen. A phone number field drives an SMS code request with a sixty-second
 * resend lock, and the submit button checks the phone, code and both password fields before
 * sending them to the server. The countdown lives in the time field and timeHandler, which posts
 * itself again once a second until time drops to zero and then restores the button. Submission
 * goes through reg, which also requires the agreement checkbox. A successful reply leads to
 * toLogin, which opens the login screen only if no login instance is reported and then closes this
 * one.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.renvivex.network.Request;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends BaseActivity {

    private EditText usernameView;
    private EditText smsView;
    private Button getSmsView;
    private EditText passwordView;
    private EditText password2View;
    private Button submitView;
    private CheckBox checkBox;
    /**
     * Seconds left before another SMS code may be requested. Zero means no countdown is running.
     */
    private int time = 0;
    /**
     * Each message lowers time by one and, while it stays above zero, shows the remaining seconds
     * and posts the next tick a second later. Starting from 60, the 60th tick reaches zero and
     * restores the button's click state, background and label, so the lock lasts about sixty
     * seconds.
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
        setContentView(R.layout.reg);
        usernameView = (EditText) findViewById(R.id.reg_username);
        smsView = (EditText) findViewById(R.id.reg_sms);
        getSmsView = (Button) findViewById(R.id.reg_sms_get);
        passwordView = (EditText) findViewById(R.id.reg_password);
        password2View = (EditText) findViewById(R.id.reg_password_2);
        submitView = (Button) findViewById(R.id.reg_submit);
        checkBox = (CheckBox) findViewById(R.id.reg_agree);
        getSmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameView.getText().toString();
                // An empty field or one shorter than 11 characters is rejected. Longer input and
                // non-digit characters pass this check.
                if (username.equals("")) {
                    Toast.show("请输入手机号");
                } else if (username.length() < 11) {
                    Toast.show("手机号长度不足");
                } else {
                    // Requests the code for the entered number with country code 86, then locks
                    // the button, shows 60 seconds and starts the tick chain. The button stays
                    // unclickable until timeHandler counts down to zero.
                    SMSSDK.getVerificationCode("86", username);
                    time = 60;
                    getSmsView.setClickable(false);
                    getSmsView.setText(time + "秒");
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
                String password2 = password2View.getText().toString();
                // Checks run in this order and only the first failure is shown. reg runs only when
                // all of them pass. The phone number is checked as for the SMS code request.
                if (username.equals("")) {
                    Toast.show("请输入手机号");
                } else if (username.length() < 11) {
                    Toast.show("手机号长度不足");
                } else if (sms.equals("")) {
                    Toast.show("请输入短信验证码");
                } else if (password.equals("")) {
                    Toast.show("请输入密码");
                } else if (password.length() < 6) {
                    Toast.show("密码长度不足");
                } else if (password2.equals("")) {
                    Toast.show("请输入确认密码");
                } else if (!password2.equals(password)) {
                    Toast.show("两次输入密码不一致");
                } else {
                    // The typed SMS code is passed along with the credentials. Nothing on this
                    // screen checks it against the SMS service.
                    reg(username, password, sms);
                }
            }
        });
        // Opens the agreement page in WebviewActivity, passing its title and address as the
        // "title" and "url" extras.
        findViewById(R.id.reg_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegActivity.this, WebviewActivity.class);
                intent.putExtra("title", "校园生活用户协议");
                intent.putExtra("url", "http://203.0.113.10/huodong/xieyi.html");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown ends with the screen.
        timeHandler.removeMessages(0);
    }

    private void reg(final String username, final String password, final String verificationcode) {
        // The checkbox is tested only after every field check has passed, so an unchecked box is
        // reported last.
        if (!checkBox.isChecked()) {
            Toast.show("请先同意用户协议");
            return;
        }
        // Success leaves the screen through toLogin. A server-side failure shows the server's own
        // message, and a transport exception shows a generic failure toast.
        DataUtils.reg(username, password, verificationcode, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                toLogin();
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                Toast.show(errorMsg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("注册失败");
            }
        });
    }

    private void toMain() {
        // Closes a login screen if one is reported, opens MainActivity only if none is reported,
        // then finishes this screen.
        if (LoginActivity.getInstance() != null) {
            LoginActivity.getInstance().finish();
        }
        if (MainActivity.getInstance() == null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    private void toLogin() {
        // Starts LoginActivity only when getInstance reports none, so an existing login screen is
        // reused instead of a second one being stacked. This screen finishes either way.
        if (LoginActivity.getInstance() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        finish();
    }

}
