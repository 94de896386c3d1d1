/*
 * Binds a new phone number to the account in two steps. The code button asks SMSSDK to text a
 * verification code to the new number with country code 86, then starts a 60-second countdown in
 * which timeHandler and the shared time field keep the button disabled. The submit button sends
 * the old phone, new phone, password and code through DataUtils.bindnewphone. On success the
 * runtime PhoneCache gets the new number and the screen closes, and onDestroy drops any pending
 * countdown tick.
 */
package com.norsalin.campuslife.activity;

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
import com.norsalin.campuslife.cache.PhoneCache;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.Global;
import com.norsalin.campuslife.common.MyResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPhoneActivity extends BaseActivity {
    private EditText oldView;
    private EditText newView;
    private EditText smsView;
    private EditText passwordView;
    private Button getView;
    private Button submitView;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_phone);
        oldView = (EditText) findViewById(R.id.user_phone_old);
        newView = (EditText) findViewById(R.id.user_phone_new);
        smsView = (EditText) findViewById(R.id.user_phone_sms);
        passwordView = (EditText) findViewById(R.id.user_phone_password);
        getView = (Button) findViewById(R.id.user_phone_sms_get);
        submitView = (Button) findViewById(R.id.user_phone_submit);
        getView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPhone = newView.getText().toString();
                // Only emptiness is checked before the SMS request; the number's format is not
                // validated here.
                if (newPhone.equals("")) {
                    Toast.show("请输入您的新手机号");
                } else {
                    SMSSDK.getVerificationCode("86", newPhone);
                    // time must be set before the first tick is posted, because handleMessage
                    // decrements it before displaying it.
                    time = 60;
                    getView.setClickable(false);
                    getView.setBackgroundResource(R.mipmap.button_fillet_gray);
                    getView.setTextColor(getResources().getColor(R.color.white));
                    getView.setText(time + "秒");
                    // Trace: the button shows "60秒", the first tick one second later shows 59, and
                    // after 60 ticks time reaches 0 and the button is restored, about a minute
                    // after the click.
                    timeHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // final so the success callback can cache the number as it was when submit was
                // pressed, not the field's later content.
                final String newPhone = newView.getText().toString();
                String oldphone = oldView.getText().toString();
                String password = passwordView.getText().toString();
                String verificationcode = smsView.getText().toString();
                // Only the password and code are checked; an empty old or new phone is still sent
                // to the server as is.
                if (password.equals("")) {
                    Toast.show("请输入您的密码");
                } else if (verificationcode.equals("")) {
                    Toast.show("请输入您的验证码");
                } else {
                    DataUtils.bindnewphone(oldphone, newPhone, password, verificationcode, new MyResponseHandler() {
                        @Override
                        protected void OnSuccess(JSONObject response) throws JSONException {
                            // The number is cached untrimmed, exactly as typed.
                            Global.getRuntimeCache().setValue(PhoneCache.class, newPhone);
                            Toast.show("新手机号绑定成功");
                            finish();
                        }

                        @Override
                        protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                            Toast.show(errorMsg);
                        }

                        @Override
                        public void onException(Request request, Exception e) {
                            Toast.show("新手机号绑定失败");
                        }
                    });
                }
            }
        });

    }

    // Counts down the verification-code button once per second, then re-enables it
    private Handler timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            time--;
            if (time > 0) {
                getView.setText(time + "秒");
                // Clearing queued ticks before posting the next one keeps at most one pending, so
                // the countdown cannot speed up.
                removeMessages(0);
                sendEmptyMessageDelayed(0, 1000);
            } else {
                getView.setClickable(true);
                getView.setBackgroundResource(R.drawable.button_fillet_lightblue);
                getView.setTextColor(getResources().getColor(R.color.white));
                getView.setText("获取验证码");
            }
        }
    };
    /**
     * Shared by the code button's listener and timeHandler; both run on the main thread, where the
     * handler was created.
     */
    private int time = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown ends with the screen.
        timeHandler.removeMessages(0);
    }

    /**
     * Caches the trimmed new number, where the submit callback caches the raw text, then shows a
     * confirmation toast and closes the screen.
     */
    private void changeSuccess() {
        String newPhone = (newView.getText().toString()).trim();
        Global.getRuntimeCache().setValue(PhoneCache.class, newPhone);
        Toast.show("手机号码修改成功");
        finish();
    }
}
