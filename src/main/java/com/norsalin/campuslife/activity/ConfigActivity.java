/*
 * Shows the current server address and the app version. The address comes from the runtime cache
 * under IpCache and falls back to the default_ip string when it is missing or empty. The version
 * is the versionName from the package manager.
 */
package com.norsalin.campuslife.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalin.campuslife.R;
import com.norsalin.campuslife.cache.IpCache;
import com.norsalin.campuslife.common.Global;

public class ConfigActivity extends BaseActivity {
    private TextView ipView;
    private ImageView tsView;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config);
        ipView = (TextView) findViewById(R.id.config_url);
        tsView = (ImageView) findViewById(R.id.config_ts);

        // getValue returns an Object, so the result is cast to String before the null and empty
        // checks.
        String url = (String) Global.getRuntimeCache().getValue(IpCache.class);
        if (url == null || "".equals(url)) {
            url = getResources().getString(R.string.default_ip);
        }
        ipView.setText(url);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView versionView = (TextView) findViewById(R.id.config_version);
            versionView.setText("V " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
