/*
 * Shows one repair request, identified by the "id" extra, and lets the user add remarks and
 * confirm completion. loadData fetches the record and rebuilds every view from it: type, status
 * label and colour, date, room, description, a three-per-row image grid and the remark list.
 * Adding a remark and confirming completion each send a request and, on success, call loadData
 * again, so the screen is always redrawn from the server's reply rather than edited in place. The
 * two buttons get their click listeners only inside loadData's success path, so they are wired
 * only once a load succeeds.
 */
package com.norsalin.campuslife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class RepairDetailsActivity extends BaseActivity {

    /**
     * Repair id from the launching intent. Every request on this screen uses it.
     */
    private String id;
    private TextView typeView;
    private TextView stateView;
    private TextView dateView;
    private TextView roomView;
    private LinearLayout imagesView;
    private TextView descView;
    private Button remarksAddView;
    private LinearLayout remarksListView;
    private Button submitView;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_details);
        id = getIntent().getStringExtra("id");
        typeView = (TextView) findViewById(R.id.repair_detail_type);
        stateView = (TextView) findViewById(R.id.repair_detail_state);
        dateView = (TextView) findViewById(R.id.repair_detail_date);
        roomView = (TextView) findViewById(R.id.repair_detail_room);
        imagesView = (LinearLayout) findViewById(R.id.repair_detail_images);
        descView = (TextView) findViewById(R.id.repair_detail_desc);
        remarksAddView = (Button) findViewById(R.id.repair_detail_remarks_add);
        remarksListView = (LinearLayout) findViewById(R.id.repair_detail_remarks_list);
        submitView = (Button) findViewById(R.id.repair_detail_submit);
        loadData();
    }

    /**
     * Each call clears the image and remark containers before refilling them, so repeated loads do
     * not duplicate rows. The button listeners are simply replaced.
     */
    private void loadData() {
        DataUtils.repairdetailRepairService(id, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONObject data = response.getJSONObject("data");
                // The record is the first element of data.result1. Its repairtype is mapped
                // through RepairType, the same as on the form.
                JSONObject result1 = data.getJSONArray("result1").getJSONObject(0);
                typeView.setText(RepairType.getName(result1.getInt("repairtype")));
                // Status codes 0 to 3 map to a label and colour. Any other value leaves the
                // previous text. Only status 2 makes the confirm button visible; status 3 hides it.
                if (result1.getString("status").equals("0")) {
                    stateView.setText("待处理");
                    stateView.setTextColor(getResources().getColor(R.color.font_red));
                } else if (result1.getString("status").equals("1")) {
                    stateView.setText("处理中");
                    stateView.setTextColor(getResources().getColor(R.color.font_blue));
                } else if (result1.getString("status").equals("2")) {
                    stateView.setText("已处理");
                    stateView.setTextColor(getResources().getColor(R.color.font_green));
                    submitView.setVisibility(View.VISIBLE);
                } else if (result1.getString("status").equals("3")) {
                    stateView.setText("已完成");
                    stateView.setTextColor(getResources().getColor(R.color.font_gray));
                    submitView.setVisibility(View.GONE);
                }
                dateView.setText(result1.getString("applytime"));
                roomView.setText(result1.getString("roomname"));
                descView.setText(result1.getString("describe"));
                // The image field is split on the literal "|||" that the form uses to join ids.
                // The pipes are escaped because split takes a regular expression. A record with no
                // images yields one empty string, which the loop below stops on.
                String[] images = result1.getString("imagepath").split("\\|\\|\\|");
                imagesView.removeAllViews();
                LinearLayout rowView = null;
                for (int i = 0; i < images.length; i++) {
                    if (images[i].equals("")) {
                        break;
                    }
                    // Opens a new horizontal row when there is none yet or the current one already
                    // holds three views. Five images give a row of three and then a row of two.
                    if (rowView == null || rowView.getChildCount() > 2) {
                        rowView = new LinearLayout(RepairDetailsActivity.this);
                        rowView.setOrientation(LinearLayout.HORIZONTAL);
                        imagesView.addView(rowView);
                    }
                    View view = getLayoutInflater().inflate(R.layout.item_repair_image_big, rowView, false);
                    ImageView imageView = (ImageView) view.findViewById(R.id.image);
                    Glide.with(RepairDetailsActivity.this).load(images[i]).into(imageView);
                    rowView.addView(view);
                }
                // Remarks come from data.result2, shown one line each as "username:content" in
                // array order.
                JSONArray result2 = data.getJSONArray("result2");
                remarksListView.removeAllViews();
                for (int i = 0; i < result2.length(); i++) {
                    JSONObject result = result2.getJSONObject(i);
                    View view = getLayoutInflater().inflate(R.layout.item_repair_detail_remarks, remarksListView, false);
                    TextView textView = (TextView) view.findViewById(R.id.textview);
                    textView.setText(result.getString("username") + ":" + result.getString("content"));
                    remarksListView.addView(view);
                }
                remarksAddView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog's only input is this EditText. Its text is sent as it is,
                        // including empty text.
                        final EditText remarkView = new EditText(RepairDetailsActivity.this);
                        remarkView.setFocusable(true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(RepairDetailsActivity.this);
                        builder.setTitle("备注").setView(remarkView).setNegativeButton("取消", null);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String remark = remarkView.getText().toString();
                                DataUtils.addcontentRepairService(id, remark, new MyResponseHandler() {
                                    @Override
                                    protected void OnSuccess(JSONObject response) throws JSONException {
                                        // Reloading shows the new remark as part of the server's
                                        // list.
                                        loadData();
                                    }

                                    @Override
                                    protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                                        Toast.show(errorMsg);
                                    }

                                    @Override
                                    public void onException(Request request, Exception e) {
                                        Toast.show("备注添加失败");
                                    }
                                });
                            }
                        });
                        builder.show();
                    }
                });
                submitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets the status to 3. The reload then shows the completed label and
                        // hides this button through the status branch above.
                        DataUtils.updatestatusRepairService(id, 3, new MyResponseHandler() {
                            @Override
                            protected void OnSuccess(JSONObject response) throws JSONException {
                                loadData();
                            }

                            @Override
                            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                                Toast.show(errorMsg);
                            }

                            @Override
                            public void onException(Request request, Exception e) {
                                Toast.show("网络连接失败");
                            }
                        });
                    }
                });
            }

            // A failed load leaves the views showing whatever they held before.
            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                Toast.show(errorMsg);
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取信息失败");
            }
        });
    }
}
