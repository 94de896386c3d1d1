/*
 * Lists the sub-items of one charging location and starts a charge on one of them. onCreate reads
 * the location id from the intent, sets up the list and calls loadData, which refills the shared
 * rcs list from the sub-list service and refreshes MyAdapter. The charge button offers two ways to
 * get a serial: scanning through ScanActivity and onActivityResult, or typing it in a dialog. Both
 * ways end in toCharge. toCharge first asks the price service for the balance and the total, then
 * either charges at once and opens ChargeDetailActivity, or sends the shortfall to
 * ChargePaymentActivity.
 */
package com.norsalin.campuslife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.network.Request;
import com.renvivex.utils.ui.LoadingFrameLayout;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.norsalin.campuslife.ui.InputDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeListDetailActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * Rows for the list. loadData clears and refills it, and MyAdapter reads it by position, so a
     * change shows on screen only after notifyDataSetChanged.
     */
    private List<RC> rcs = new ArrayList<>();
    /**
     * toCharge starts this overlay, and its callbacks stop it again before they navigate or show a
     * message.
     */
    private LoadingFrameLayout loadingFrameLayout;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_list_detail);
        // The location comes in the "id" extra. Without a non-empty id the screen shows an error
        // toast and closes without building the list.
        final String rid = getIntent().getStringExtra("id");
        if (rid == null || rid.equals("")) {
            Toast.show("参数错误");
            finish();
        } else {
            final String title = getIntent().getStringExtra("name");

            TextView titleView = (TextView) findViewById(R.id.charge_list_detail_title);
            // Concatenating with an empty string turns a missing title into the text "null" rather
            // than passing null to setText.
            titleView.setText("" + title);

            loadingFrameLayout = (LoadingFrameLayout) findViewById(R.id.charge_list_detail_loading);
            recyclerView = (RecyclerView) findViewById(R.id.charge_list_detail_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new MyAdapter();
            // The adapter is attached before loadData runs, so the list starts with zero rows and
            // fills in when the response arrives.
            recyclerView.setAdapter(adapter);

            findViewById(R.id.button_charge_list_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog offers two items: item 0 opens the scanner and item 1 opens a
                    // text input for the serial.
                    AlertDialog alertDialog = new AlertDialog.Builder(ChargeListDetailActivity.this)
                            .setTitle("获取序列号")
                            .setItems(new String[]{"扫码", "输入"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        Intent intent = new Intent(ChargeListDetailActivity.this, ScanActivity.class);
                                        // The scanned serial comes back through onActivityResult,
                                        // which reads it from the "id" extra.
                                        startActivityForResult(intent, 1);
                                    } else if (which == 1) {
                                        dialog.dismiss();
                                        InputDialogFragment inputDialogFragment = new InputDialogFragment();
                                        inputDialogFragment.setTitle("输入序列号");
                                        inputDialogFragment.setOnConfirmListener(new InputDialogFragment.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(CBSDialogFragment dialogFragment, String inputText) {
                                                // Empty input keeps the dialog open and asks for the
                                                // last eight digits of the serial. Only a non-empty
                                                // value closes the dialog and starts toCharge.
                                                if (inputText == null || inputText.equals("")) {
                                                    Toast.show("请输入序列号后八位");
                                                } else {
                                                    dialogFragment.dismiss();
                                                    toCharge(inputText);
                                                }
                                            }
                                        });
                                        inputDialogFragment.show(getSupportFragmentManager(), "input");
                                    }
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();
                }
            });

            // The sub-item list is loaded once here, at creation.
            loadData(rid);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result is used, so a cancelled scan does nothing.
        if (resultCode == RESULT_OK) {
            String qrcode = data.getStringExtra("id");
            toCharge(qrcode);
        }
    }

    /**
     * Charges in two requests: it fetches the balance first, then either charges or moves to
     * payment. qrcode is the serial, and both the charge call and the payment screen receive it.
     */
    private void toCharge(final String qrcode) {
        loadingFrameLayout.startLoading();
        DataUtils.priceinfoChargeService(new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                // Only the first entry of data.result1 is read, and leftmoney and allmoney are
                // taken from it.
                JSONArray results = response.getJSONObject("data").getJSONArray("result1");
                JSONObject result = results.getJSONObject(0);

                final double leftmoney = result.getDouble("leftmoney");
                final double allmoney = result.getDouble("allmoney");
                // With leftmoney 10 and allmoney 8 the charge starts at once. With leftmoney 3 and
                // allmoney 8 the payment screen opens with money 5.0 and allmoney 8.0.
                if (leftmoney >= allmoney) {
                    DataUtils.dochargeChargeService(qrcode, new MyResponseHandler() {
                        @Override
                        protected void OnSuccess(JSONObject response) throws JSONException {
                            loadingFrameLayout.stopLoading();
                            Intent intent = new Intent(ChargeListDetailActivity.this, ChargeDetailActivity.class);
                            // This screen is finished before the detail screen starts, so it is
                            // not left in the back stack behind that screen.
                            finish(0, 0);
                            startActivity(intent);
                        }

                        @Override
                        protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                            loadingFrameLayout.stopLoading();
                            Toast.show(errorMsg + "");
                        }

                        @Override
                        public void onException(Request request, Exception e) {
                            loadingFrameLayout.stopLoading();
                            android.widget.Toast.makeText(ChargeListDetailActivity.this, "充电失败", android.widget.Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    loadingFrameLayout.stopLoading();
                    Intent intent = new Intent(ChargeListDetailActivity.this, ChargePaymentActivity.class);
                    // Both amounts are cast to float and rounded to cents, to match the
                    // getFloatExtra reads in ChargePaymentActivity.
                    intent.putExtra("money", formit((float) (allmoney - leftmoney)));
                    intent.putExtra("allmoney", formit((float) allmoney));
                    intent.putExtra("qrcode", qrcode);
                    startActivity(intent);
                }
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                loadingFrameLayout.stopLoading();
                android.widget.Toast.makeText(ChargeListDetailActivity.this, "获取充电信息失败", android.widget.Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Request request, Exception e) {
                loadingFrameLayout.stopLoading();
                android.widget.Toast.makeText(ChargeListDetailActivity.this, "获取充电信息失败", android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rounds to two decimals by scaling, rounding and scaling back. For example, 3.456 becomes
     * 345.6, which rounds to 346 and comes back as 3.46.
     */
    private float formit(float value) {
        return Math.round(value * 100.0F) / 100.0F;
    }

    /**
     * Binds rcs to rows. getItemCount reads rcs directly, so the row count always follows that
     * list.
     */
    private class MyAdapter extends RecyclerView.Adapter<RCHolder> {

        @Override
        public RCHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated with the parent for layout params but not attached (false),
            // because RecyclerView attaches rows itself.
            View view = getLayoutInflater().
                    inflate(R.layout.item_charge_list_detail, parent, false);
            return new RCHolder(view);
        }

        @Override
        public void onBindViewHolder(RCHolder holder, final int position) {
            RC rc = ChargeListDetailActivity.this.rcs.get(position);

            holder.nameView.setText(rc.getName());

            // The status text picks the row style. The idle value gets a white row with a blue
            // icon, and the charging value a white row with a gray icon. Any other value,
            // including null when rcusable was missing, is shown as faulty on background_1 with a
            // red icon. Putting the literal first keeps a null status from throwing.
            if ("空闲".equals(rc.getUsable())) {
                holder.backgroundView.setBackgroundColor(getResources().getColor(R.color.white));
                holder.imageView.setImageResource(R.mipmap.icon_charge_list_blue);
                holder.descView.setText("空闲");
                holder.descView.setTextColor(getResources().getColor(R.color.font_blue));
            } else if ("充电中".equals(rc.getUsable())) {
                holder.backgroundView.setBackgroundColor(getResources().getColor(R.color.white));
                holder.imageView.setImageResource(R.mipmap.icon_charge_list_gray);
                holder.descView.setText("充电中");
                holder.descView.setTextColor(getResources().getColor(R.color.font_gray));
            } else {
                holder.backgroundView.setBackgroundColor(getResources().getColor(R.color.background_1));
                holder.imageView.setImageResource(R.mipmap.icon_charge_list_red);
                holder.descView.setTextColor(getResources().getColor(R.color.font_red));
                holder.descView.setText("故障");
            }
        }

        @Override
        public int getItemCount() {
            return rcs.size();
        }
    }

    /**
     * Holds the four views of one row. They are looked up once per inflated row, so binding does
     * not search the view tree again.
     */
    private class RCHolder extends RecyclerView.ViewHolder {
        public LinearLayout backgroundView;
        public TextView nameView;
        public ImageView imageView;
        public TextView descView;

        public RCHolder(View itemView) {
            super(itemView);
            backgroundView = (LinearLayout) itemView.findViewById(R.id.item_background);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
            descView = (TextView) itemView.findViewById(R.id.item_state);
        }
    }

    /**
     * One sub-item from the response. A field stays null when its key is absent from the entry.
     */
    private class RC {
        public String name;
        public String usable;
        public String note;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUsable() {
            return usable;
        }

        public void setUsable(String usable) {
            this.usable = usable;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }

    /**
     * Fetches the sub-items for rid and replaces rcs with them. Each entry of data.result1 becomes
     * one RC, and rcname, rcusable and rcnote are copied only when present.
     */
    private void loadData(final String rid) {
        DataUtils.getsublistChargeService(rid, new MyResponseHandler() {
            @Override
            protected void OnSuccess(JSONObject response) throws JSONException {
                JSONArray results = response.getJSONObject("data").getJSONArray("result1");

                // Clearing right before the loop means a successful reply replaces all earlier
                // rows. OnFailure and onException leave the old list as it was.
                rcs.clear();
                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    RC rc = new RC();
                    if (result.has("rcname")) {
                        rc.setName(result.getString("rcname"));
                    }
                    if (result.has("rcusable")) {
                        rc.setUsable(result.getString("rcusable"));
                    }
                    if (result.has("rcnote")) {
                        rc.setNote(result.getString("rcnote"));
                    }
                    rcs.add(rc);
                }

                // This call is needed because rcs was changed in place. Without it the list keeps
                // its old row count.
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                // Appending an empty string turns a null message into the text "null" instead of
                // passing null.
                Toast.show(errorMsg + "");
            }

            @Override
            public void onException(Request request, Exception e) {
                Toast.show("获取详情失败");
            }
        });
    }
}
