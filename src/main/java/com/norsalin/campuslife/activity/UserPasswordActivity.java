/*
 * Lets the user change their password: the submit button reads the old and new password fields,
 * rejects an empty one with a prompt, and otherwise sends both to the server through
 * DataUtils.password. The response handler shows a success toast and closes the screen, shows the
 * server's error message on a failure reply, or shows a generic failure toast when the request
 * throws.
 */
package com.norsalin.campuslife.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvivex.network.Request;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPasswordActivity extends BaseActivity {
    private EditText oldView;
    private EditText newView;
    private Button submitView;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_password);
        oldView = (EditText) findViewById(R.id.user_password_old);
        newView = (EditText) findViewById(R.id.user_password_new);
        submitView = (Button) findViewById(R.id.user_password_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = oldView.getText().toString();
                String newpass = newView.getText().toString();
                // Only an exactly empty string is rejected, so a value of spaces is sent as typed,
                // and the new password is not compared with the old one.
                if (password.equals("")) {
                    Toast.show("请输入原密码");
                } else if (newpass.equals("")) {
                    Toast.show("请输入新密码");
                } else {
                    DataUtils.password(password, newpass, new MyResponseHandler() {
                        @Override
                        protected void OnSuccess(JSONObject response) throws JSONException {
                            Toast.show("密码修改成功");
                            // The screen closes only after the server confirms, so on failure the
                            // typed values stay in place for another try.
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
            }
        });
    }
}
