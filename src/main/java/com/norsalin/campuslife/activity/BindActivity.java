/*
 * Binds the account to an entered or scanned code. The scan button opens ScanActivity for a result
 * whose id extra fills the text field; submit sends the trimmed code. A successful reply's first
 * user record is written to the runtime cache, and when it reports a bound state the room fields
 * and service URL are stored too and the manage URL is reinitialised before the screen closes.
 */
package com.norsalin.campuslife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvivex.network.Request;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.cache.ACIDCache;
import com.norsalin.campuslife.cache.ACNameCache;
import com.norsalin.campuslife.cache.AvatarCache;
import com.norsalin.campuslife.cache.IsBindCache;
import com.norsalin.campuslife.cache.ManageServiceUrlCache;
import com.norsalin.campuslife.cache.PhoneCache;
import com.norsalin.campuslife.cache.RoomnameCache;
import com.norsalin.campuslife.cache.SexCache;
import com.norsalin.campuslife.cache.UserIDCache;
import com.norsalin.campuslife.cache.UsernameCache;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.Global;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.norsalin.campuslife.type.IsBindType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends BaseActivity {

    protected int getBackViewId() {
        return R.id.back;
    }

    private EditText idView;
    private Button scanView;
    private Button submitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bind);

        idView = (EditText) findViewById(R.id.bind_id);
        scanView = (Button) findViewById(R.id.bind_scan);
        submitView = (Button) findViewById(R.id.bind_submit);

        scanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindActivity.this, ScanActivity.class);
                // Request code 1; onActivityResult below does not compare it, so any OK result
                // with an id extra fills the field.
                startActivityForResult(intent, 1);
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = idView.getText().toString().trim();
                // Trimmed first, so input of only spaces is refused too.
                if(id.equals("")) {
                    Toast.show("请输入编码");
                } else {
                    bind(id);
                }
            }

        });
    }

    /**
     * Sends the code and, on success, copies the returned profile into the runtime cache.
     */
    private void bind(String id) {
        DataUtils.bind(id, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONObject data = response.getJSONObject("data");
                JSONArray result1 = data.getJSONArray("result1");
                // Only the first user record of result1 is read.
                JSONObject user = result1.getJSONObject(0);

                // user data
                Global.getRuntimeCache().setValue(UserIDCache.class, user.getString("userid"));
                Global.getRuntimeCache().setValue(UsernameCache.class, user.getString("username"));
                Global.getRuntimeCache().setValue(PhoneCache.class, user.getString("phone"));
                // sex and isbind are read as ints, so a non-numeric value in the reply throws
                // JSONException inside the success handler.
                Global.getRuntimeCache().setValue(SexCache.class, user.getInt("sex"));
                Global.getRuntimeCache().setValue(IsBindCache.class, user.getInt("isbind"));
                Global.getRuntimeCache().setValue(AvatarCache.class, user.getString("avatar"));

                // When the reply is not bound, the room, acid, acname and service URL entries
                // already in the cache are left as they were.
                if (user.getInt("isbind") == IsBindType.Bind.getValue()) {
                    // room data
                    Global.getRuntimeCache().setValue(RoomnameCache.class, user.getString("roomname"));
                    Global.getRuntimeCache().setValue(ACIDCache.class, user.getString("acid"));
                    Global.getRuntimeCache().setValue(ACNameCache.class, user.getString("acname"));

                    // manage url
                    Global.getRuntimeCache().setValue(ManageServiceUrlCache.class, user.getString("serviceurl"));
                    // Runs after the new URL is in the runtime cache, the same order as at
                    // application start, where the cache is set up before initManageUrl.
                    Global.initManageUrl();
                }

                // The screen closes only on success; failures show a message and keep the entered
                // code.
                finish();
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                Toast.show(errorMsg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("绑定失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan leaves the field unchanged.
        if(resultCode == Activity.RESULT_OK) {
            String scanid = data.getStringExtra("id");
            idView.setText(scanid);
        }
    }
}
