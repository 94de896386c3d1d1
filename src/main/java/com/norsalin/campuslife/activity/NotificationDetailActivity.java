/*
 * Shows one notification that NotificationFragment passes in as a JSON string under the
 * "notification" extra. onCreate sets the layout, makes the back button finish the screen, parses
 * the JSON into a map with Gson and copies its title, time, sender and content into four text
 * views.
 */
package com.norsalin.campuslife.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.norsalin.campuslife.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class NotificationDetailActivity extends CBSActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_detail);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The key must match the one NotificationFragment uses with putExtra.
        String json = getIntent().getStringExtra("notification");
        Gson gson = new Gson();
        // The TypeToken keeps the generic map type. Gson reads untyped JSON numbers as Double, so
        // a numeric field would print as, for example, "3.0".
        Map<String, Object> notification = gson.fromJson(json, new TypeToken<Map<String, Object>>(){}.getType());

        TextView titleView = (TextView) findViewById(R.id.notification_title);
        TextView timeView = (TextView) findViewById(R.id.notification_time);
        TextView authorView = (TextView) findViewById(R.id.notification_author);
        TextView contentView = (TextView) findViewById(R.id.notification_content);

        titleView.setText(notification.get("msgtitle").toString());
        timeView.setText(notification.get("msgtime").toString());
        authorView.setText(notification.get("sender").toString());
        contentView.setText(notification.get("msgcontent").toString());
    }
}
