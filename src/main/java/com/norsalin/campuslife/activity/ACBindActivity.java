/*
 * Lets the user pick a building and then a room on two wheel pickers, and binds the chosen room's
 * acid to the account. Opening the screen requests the building list; on success the first
 * building's rooms are requested, and scrolling the building wheel requests the rooms of the
 * building at that position. Each list is kept twice, as maps of ids and names for lookups and as
 * plain names for the wheel, filled in the same order so a wheel position indexes the map list. On
 * a successful bind the acid and acname go into the runtime cache and the screen closes.
 */
package com.norsalin.campuslife.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.renvivex.network.Request;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.cache.ACIDCache;
import com.norsalin.campuslife.cache.RoomnameCache;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.Global;
import com.norsalin.campuslife.common.MyResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACBindActivity extends BaseActivity {

    protected int getBackViewId() {
        return R.id.back;
    }

    private WheelPicker buildPicker;
    private WheelPicker roomPicker;
    private Button bindView;

    /**
     * Parallel to buildNames and roomNames: entry i here holds the ids behind name i, unless the
     * data list is empty and the names list holds only the placeholder.
     */
    private List<HashMap<String, String>> buildData = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, String>> roomData = new ArrayList<HashMap<String, String>>();
    private List<String> buildNames = new ArrayList<String>();
    private List<String> roomNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acbind);

        buildPicker = (WheelPicker) findViewById(R.id.wheel_picker_build);
        roomPicker = (WheelPicker) findViewById(R.id.wheel_picker_room);
        bindView = (Button) findViewById(R.id.bind_submit);

        // Placeholder shown until the building reply arrives; buildData stays empty, so selecting
        // it does nothing.
        buildNames.add("暂无数据");
        buildPicker.setData(buildNames);
        buildPicker.setItemTextSize((int)getResources().getDimension(R.dimen.fontsize_bind));
        buildPicker.setItemTextColor(Color.WHITE);
        buildPicker.setIndicator(true);
        buildPicker.setIndicatorColor(Color.WHITE);
        buildPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Skips the placeholder row; with three buildings loaded, position 2 reads the
                // third map and requests the rooms for its roomid.
                if(buildData.size()>0) {
                    HashMap<String, String> build = buildData.get(position);
                    loadRooms(build.get("roomid"));
                }
            }
        });

        roomNames.add("暂无数据");
        roomPicker.setData(roomNames);
        roomPicker.setItemTextColor(Color.WHITE);
        roomPicker.setIndicator(true);
        roomPicker.setIndicatorColor(Color.WHITE);
        roomPicker.setItemTextSize((int)getResources().getDimension(R.dimen.fontsize_bind));
        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty roomData means the wheel shows only the placeholder or a new room list
                // is still loading, so the tap sends nothing.
                if(roomData.size()>0) {
                    HashMap<String, String> room = roomData.get(roomPicker.getCurrentItemPosition());
                    DataUtils.acbind(room.get("acid"), new MyResponseHandler() {
                        @Override
                        protected void OnSuccess(JSONObject response) throws JSONException {
                            // The room name cache takes acname, the same text shown on the room
                            // wheel.
                            Global.getRuntimeCache().setValue(ACIDCache.class, room.get("acid"));
                            Global.getRuntimeCache().setValue(RoomnameCache.class, room.get("acname"));
                            Toast.makeText(ACBindActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                            // The server message is shown as is; appending an empty string turns a
                            // null message into the text null instead of passing null.
                            Toast.makeText(ACBindActivity.this, errorMsg+"", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onException(Request request, Exception e) {
                            Toast.makeText(ACBindActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        loadBuild();
    }

    private void loadBuild() {
        DataUtils.ldinfo(new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONObject data = response.getJSONObject("data");
                JSONArray buildlist = data.getJSONArray("result1");
                // Both lists are cleared together so they stay the same length and in step.
                buildData.clear();
                buildNames.clear();
                for (int i = 0; i < buildlist.length(); i++) {
                    JSONObject build = buildlist.getJSONObject(i);
                    HashMap<String, String> buildItem = new HashMap<>();
                    buildItem.put("roomid", build.getString("roomid"));
                    buildItem.put("roomname", build.getString("roomname"));
                    buildData.add(buildItem);
                    buildNames.add(build.getString("roomname"));
                }
                // An empty reply leaves the placeholder on the wheel and skips the room request
                // below.
                if(buildNames.size()==0) buildNames.add("暂无数据");
                buildPicker.setData(buildNames);
                buildPicker.setSelectedItemPosition(0);
                // Rooms of the first building are requested here directly, without waiting for a
                // wheel selection.
                if(buildData.size()>0) {
                    HashMap<String, String> build = buildData.get(0);
                    loadRooms(build.get("roomid"));
                }
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                Toast.makeText(ACBindActivity.this, errorMsg+"", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.makeText(ACBindActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests the rooms of one building by its roomid; called on load and on every building wheel
     * change, and each reply replaces the whole room list.
     */
    private void loadRooms(String buildRoom) {
        // Cleared before the request, so a stale room cannot be bound while the new list loads,
        // and again with the names in the callback, so that two replies cannot stack up.
        roomData.clear();
        DataUtils.acinfo(buildRoom, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONObject data = response.getJSONObject("data");
                JSONArray roomlist = data.getJSONArray("result1");
                roomData.clear();
                roomNames.clear();
                for (int i = 0; i < roomlist.length(); i++) {
                    JSONObject room = roomlist.getJSONObject(i);
                    HashMap<String, String> roomItem = new HashMap<>();
                    roomItem.put("acid", room.getString("acid"));
                    roomItem.put("acname", room.getString("acname"));
                    roomData.add(roomItem);
                    roomNames.add(room.getString("acname"));
                }
                if(roomNames.size()==0) roomNames.add("暂无数据");
                // With no rooms the placeholder is shown while roomData stays empty, which keeps
                // the bind button inert.
                roomPicker.setData(roomNames);
                roomPicker.setSelectedItemPosition(0);
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                Toast.makeText(ACBindActivity.this, errorMsg+"", Toast.LENGTH_SHORT).show();
                // roomData was already emptied when the request was sent, so only the names need
                // resetting to the placeholder.
                roomNames.clear();
                roomNames.add("暂无数据");
                roomPicker.setData(roomNames);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.makeText(ACBindActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                // Same reset as on a failure reply, here after an exception on the request.
                roomNames.clear();
                roomNames.add("暂无数据");
                roomPicker.setData(roomNames);
            }
        });
    }
}
