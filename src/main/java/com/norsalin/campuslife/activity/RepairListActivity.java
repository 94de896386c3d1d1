/*
 * Fetches repair records once, in onCreate, through DataUtils.myrepairRepairService and builds the
 * list by hand. Each element of data.result1 becomes one inflated row in a LinearLayout, filled
 * with a thumbnail, a type name from RepairType, the description, the record number and a coloured
 * status label. Tapping a row opens RepairDetailsActivity with that record's id. Errors reported
 * by the service, and request exceptions, only show a toast and leave the list as the layout
 * defined it.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.network.Request;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.norsalin.campuslife.type.RepairType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//报修记录
public class RepairListActivity extends BaseActivity {
    /**
     * Container the rows are added to directly, one child view per record, without an adapter.
     */
    private LinearLayout listView;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_list);
        listView = (LinearLayout) findViewById(R.id.repair_list);
        DataUtils.myrepairRepairService(new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONArray result1 = response.getJSONObject("data").getJSONArray("result1");
                // Clearing first means a response replaces any existing rows rather than appending
                // to them.
                listView.removeAllViews();
                for (int i = 0; i < result1.length(); i++) {
                    JSONObject result = result1.getJSONObject(i);
                    // Inflating against listView with attachToRoot false gives the row the
                    // container's layout params; it is attached only at the end by addView, after
                    // every field is set.
                    View view = getLayoutInflater().inflate(R.layout.item_repair_list, listView, false);
                    ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
                    TextView typeView = (TextView) view.findViewById(R.id.item_type);
                    TextView descView = (TextView) view.findViewById(R.id.item_desc);
                    TextView numView = (TextView) view.findViewById(R.id.item_number);
                    TextView stateView = (TextView) view.findViewById(R.id.item_state);
                    String images = result.getString("imagepath");
                    // A null or empty imagepath skips loading, so the thumbnail keeps whatever the
                    // row layout sets.
                    if (images != null && !images.equals("")) {
                        // imagepath can hold several addresses joined by three pipes, which are
                        // escaped because split takes a regex; only the first is shown, e.g.
                        // "a.jpg|||b.jpg" loads a.jpg.
                        String[] image = images.split("\\|\\|\\|");
                        Glide.with(RepairListActivity.this).load(image[0]).into(imageView);
                    }
                    typeView.setText(RepairType.getName(result.getInt("repairtype")));
                    descView.setText(result.getString("describe"));
                    numView.setText("单号:" + result.getString("repairno"));
                    // Status codes 0 to 3 each pick a label and a text colour (red, blue, green,
                    // gray); any other value leaves the status view as the layout defines it.
                    if (result.getString("status").equals("0")) {
                        stateView.setText("待处理");
                        stateView.setTextColor(getResources().getColor(R.color.font_red));
                    } else if (result.getString("status").equals("1")) {
                        stateView.setText("处理中");
                        stateView.setTextColor(getResources().getColor(R.color.font_blue));
                    } else if (result.getString("status").equals("2")) {
                        stateView.setText("已处理");
                        stateView.setTextColor(getResources().getColor(R.color.font_green));
                    } else if (result.getString("status").equals("3")) {
                        stateView.setText("已完成");
                        stateView.setTextColor(getResources().getColor(R.color.font_gray));
                    }
                    // Copied into a final local so each row's click listener keeps its own
                    // record's id after the loop moves on.
                    final String id = result.getString("id");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(RepairListActivity.this, RepairDetailsActivity.class);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        }
                    });
                    listView.addView(view);
                }
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                Toast.show(errorMsg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取数据失败");
            }
        });
    }
}
