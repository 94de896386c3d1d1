/*
 * Edits the server URL kept in the runtime cache under IpCache. On open the field is filled with
 * the cached value, or the default_ip string resource when none is cached. On submit the trimmed
 * text is stored, Global.init is run with this activity, and the screen closes.
 */
package com.norsalin.campuslife.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.cache.IpCache;
import com.norsalin.campuslife.common.Global;

public class IpActivity extends BaseActivity {
    private EditText ipView;
    private Button submitView;

    @Override
    protected int getBackViewId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip);

        ipView = (EditText) findViewById(R.id.ip);
        submitView = (Button) findViewById(R.id.ip_submit);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = ipView.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty and
                // nothing is stored.
                if (ip.equals(""))
                    Toast.show("请输入服务URL");
                else {
                    Global.getRuntimeCache().setValue(IpCache.class, ip);
                    // Runs after the new value is cached, so any setup in Global.init that reads
                    // IpCache sees the new URL.
                    Global.init(IpActivity.this);
                    finish();
                }
            }
        });

        String ip = (String) Global.getRuntimeCache().getValue(IpCache.class);
        // A missing or empty cached value falls back to the bundled default.
        if (ip == null || ip.equals(""))
            ip = getResources().getString(R.string.default_ip);
        ipView.setText(ip);
    }
}
