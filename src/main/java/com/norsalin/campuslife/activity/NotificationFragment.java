/*
 * Lists the notifications kept as a JSON array string in the notification runtime cache. showList
 * empties the container, parses the cached string into a list of maps and inflates one row per
 * entry, showing an unread dot, the title, content and time, and an icon chosen by message type.
 * The list is redrawn on resume while the fragment is visible and each time it is shown again.
 * Clicking a row marks that message read, writes the whole list back to the cache, redraws and
 * opens NotificationDetailActivity with the message. The clear button resets the cache entry,
 * redraws and asks MainActivity to reload notifications.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsalin.campuslife.R;
import com.norsalin.campuslife.cache.MessageCache;
import com.norsalin.campuslife.common.Global;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationFragment extends Fragment {

    /**
     * The root view is kept so onHiddenChanged can tell whether onCreateView has run yet.
     */
    private View view;
    private LinearLayout linearLayout;

    /**
     * Each showList replaces this list with a fresh parse. Row click handlers serialize this
     * field, which at that point holds the same maps the rows were built from.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    private Gson gson;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notification, container, false);
        linearLayout = (LinearLayout) view.findViewById(R.id.fragment_notification_list);
        view.findViewById(R.id.fragment_notification_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache entry is reset before redrawing so the list comes out empty;
                // MainActivity is then told to reload so its own notification state follows.
                Global.getNotificationRuntimeCache().reset(MessageCache.class);
                showList();
                MainActivity.getInstance().loadNotification();
            }
        });

        gson = new Gson();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is also resumed, so it skips drawing here; onHiddenChanged draws it
        // once it is shown.
        if (!isHidden()) {
            showList();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The view is null before onCreateView, so a visibility change that early does nothing.
        if (view != null && !hidden) {
            showList();
        }
    }

    public void showList() {
        if (linearLayout != null) {
            // Old rows are removed first because showList runs again on every resume, show and
            // click; without this, rows would pile up.
            linearLayout.removeAllViews();

            String old = (String) Global.getNotificationRuntimeCache()
                    .getValue(MessageCache.class);
            list = gson.fromJson(old, new TypeToken<List<Map<String, Object>>>() {}.getType());
            // Gson returns null for null or empty input, for example after the clear button resets
            // the cache. Falling back to an empty list makes the loop draw zero rows.
            if (list == null) {
                list = new ArrayList<>();
            }

            for (int i = 0; i < list.size(); i++) {
                final Map<String, Object> message = list.get(i);

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.item_main_notification, linearLayout, false);
                ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
                TextView name = (TextView) view.findViewById(R.id.item_name);
                TextView date = (TextView) view.findViewById(R.id.item_date);
                TextView content = (TextView) view.findViewById(R.id.item_content);
                ImageView point = (ImageView) view.findViewById(R.id.item_point);

                // A message without "isnew" is treated as read. Gson parses JSON true and false as
                // Boolean, so the cast holds for those values.
                if (message.get("isnew") != null) {
                    Boolean isnew = (Boolean) message.get("isnew");
                    if (isnew) {
                        point.setVisibility(View.VISIBLE);
                    } else {
                        point.setVisibility(View.INVISIBLE);
                    }
                } else {
                    point.setVisibility(View.INVISIBLE);
                }

                name.setText(message.get("msgtitle").toString());
                content.setText(message.get("msgcontent").toString());
                date.setText(message.get("msgtime").toString());

                // The type is read through its string form and only chooses the row icon below.
                final Integer type = Integer.valueOf(message.get("msgtype").toString());

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is changed on the map inside list, so serializing list saves
                        // it. For example, a message with isnew true is stored as false and loses
                        // its dot in the redraw, before the detail screen opens.
                        message.put("isnew", false);
                        Global.getNotificationRuntimeCache()
                                .setValue(MessageCache.class, gson.toJson(list));
                        showList();
                        Intent intent = new Intent(getActivity(), NotificationDetailActivity.class);
                        intent.putExtra("notification", gson.toJson(message));
                        startActivity(intent);
                    }
                });

                // Types 0 to 4 and 6 have their own icons; 5 and any other value get the generic
                // notification icon.
                if (type == 0) {
                    icon.setImageResource(R.mipmap.icon_main_pay);
                } else if (type == 1) {
                    icon.setImageResource(R.mipmap.icon_main_manage_water);
                } else if (type == 2) {
                    icon.setImageResource(R.mipmap.icon_main_manage_electric);
                } else if (type == 3) {
                    icon.setImageResource(R.mipmap.icon_main_repair);
                } else if (type == 4) {
                    icon.setImageResource(R.mipmap.icon_main_manage_airc);
                } else if(type == 6) {
                    icon.setImageResource(R.mipmap.icon_main_charge);
                } else {
                    icon.setImageResource(R.mipmap.icon_notification);
                }

                // Rows are appended in list order, so the cached array's order is the order on
                // screen.
                linearLayout.addView(view);
            }
        }
    }
}
