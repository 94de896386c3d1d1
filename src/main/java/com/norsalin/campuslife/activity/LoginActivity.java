/*
 * Runs login and is the screen that hands over to MainActivity. After non-empty checks it calls
 * DataUtils.login. On success it copies the profile from the first row of data.result1 into
 * Global's runtime cache, marks the app as logged in, rebuilds the notification cache and opens
 * MainActivity. Links lead to password reset, registration and the server URL screen, and a
 * checkbox toggles password visibility. A static instance, set in onCreate and cleared in
 * onDestroy, lets other screens finish this one.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.network.Request;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.CampuslifeApplication;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.cache.ACIDCache;
import com.norsalin.campuslife.cache.ACNameCache;
import com.norsalin.campuslife.cache.AvatarCache;
import com.norsalin.campuslife.cache.DormManageUrlCache;
import com.norsalin.campuslife.cache.ManageServiceUrlCache;
import com.norsalin.campuslife.cache.PasswordCache;
import com.norsalin.campuslife.cache.PhoneCache;
import com.norsalin.campuslife.cache.RoomnameCache;
import com.norsalin.campuslife.cache.SexCache;
import com.norsalin.campuslife.cache.UserIDCache;
import com.norsalin.campuslife.cache.UsernameCache;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.GlideRoundTransform;
import com.norsalin.campuslife.common.Global;
import com.norsalin.campuslife.common.MyResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    /**
     * True only during the one-second window after the first back press; a second press in that
     * window exits.
     */
    private boolean exitFlag = false;

    private EditText usernameView;
    private EditText passwordView;
    private TextView forgetPasswordView;
    private CheckBox showPasswordView;
    private Button submitView;
    private Button regView;
    private Button ipView;

    /**
     * Holds the live login screen, or null once it is destroyed, for getInstance callers.
     */
    private static LoginActivity instance;

    @Override
    protected int getBackViewId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        instance = this;

        usernameView = (EditText) findViewById(R.id.login_username);
        passwordView = (EditText) findViewById(R.id.login_password);
        forgetPasswordView = (TextView) findViewById(R.id.login_forgetpassword);
        showPasswordView = (CheckBox) findViewById(R.id.login_show_password);
        submitView = (Button) findViewById(R.id.login_submit);
        regView = (Button) findViewById(R.id.login_reg);
        ipView = (Button) findViewById(R.id.login_ip);
        ImageView iconView = (ImageView) findViewById(R.id.login_icon);

        Glide.with(this).load(R.mipmap.ic_launcher).transform(new GlideRoundTransform(this, 10)).into(iconView);

        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
        showPasswordView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked)
                    passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else
                    passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameView.getText().toString();
                String password = passwordView.getText().toString();

                // Only emptiness is checked here; unlike the reset screen there are no length
                // rules.
                if (username.equals(""))
                    Toast.show("请输入用户名");
                else if (password.equals(""))
                    Toast.show("请输入密码");
                else
                    login(username, password);
            }
        });
        regView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegActivity.class);
                startActivity(intent);
            }
        });
        ipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, IpActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    public static LoginActivity getInstance() {
        return instance;
    }

    private void login(String username, String password) {
        DataUtils.login(username, password, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                // Expects data.result1 to be an array whose first element holds the profile. A
                // missing key throws JSONException, which this method declares rather than
                // catches, so fields stored before the missing key stay in the cache.
                JSONObject result = response.getJSONObject("data").getJSONArray("result1").getJSONObject(0);
                Global.getRuntimeCache().setValue(UserIDCache.class, result.getString("userid"));
                Global.getRuntimeCache().setValue(UsernameCache.class, result.getString("username"));
                Global.getRuntimeCache().setValue(PhoneCache.class, result.getString("phone"));
                Global.getRuntimeCache().setValue(SexCache.class, result.getInt("sex"));
                Global.getRuntimeCache().setValue(AvatarCache.class, result.getString("avatar"));
                Global.getRuntimeCache().setValue(RoomnameCache.class, result.getString("roomname"));
                Global.getRuntimeCache().setValue(ACIDCache.class, result.getString("acid"));
                Global.getRuntimeCache().setValue(ACNameCache.class, result.getString("acname"));
                Global.getRuntimeCache().setValue(ManageServiceUrlCache.class, result.getString("serviceurl"));
                Global.getRuntimeCache().setValue(DormManageUrlCache.class, result.getString("dormmanageurl"));
                // Runs only after both URL caches are filled, so it can read the values just
                // stored.
                Global.initManageUrl();
                // The password is cached exactly as typed, not as anything returned by the server.
                Global.getRuntimeCache().setValue(PasswordCache.class, password);

                // The login flag is set before the notification cache is reset and rebuilt with
                // the application instance rather than this activity.
                CampuslifeApplication.isLogin = true;
                Global.resetNotificationRuntimeCache();
                Global.initNotificationRuntimeCache(CampuslifeApplication.getInstance());
                toMain();
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                Toast.show(errorMsg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("登录失败");
            }
        });
    }

    private void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing here removes the login screen from the back stack, so back from MainActivity
        // does not return to it.
        finish();
    }

    /**
     * The back key is consumed and returns true. The first press arms exitFlag and shows a hint,
     * and a second press within 1000 ms calls exitApp. All other keys go to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitFlag) {
                exitApp();
            } else {
                exitFlag = true;
                Toast.show("再按一次返回键关闭程序");
                // The Handler posts to the current thread's looper, here the UI thread. It clears
                // exitFlag after one second, so a later press counts as a first press again.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        exitFlag = false;
                    }
                }.sendMessageDelayed(Message.obtain(), 1000);
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }
}
