/*
 * Shows the signed-in user's profile page: avatar, name and bound room, all read from the global
 * runtime cache, plus rows that open other screens. onCreateView inflates the layout, keeps the
 * widgets in fields and attaches every click handler. onResume then calls showData, so the labels
 * are refreshed each time the fragment returns to the front, and changes made in the activities it
 * opened appear. The room button acts on the cached ACID value: an unbound value opens the binding
 * screen, and a bound one asks for confirmation and calls DataUtils.unbind, whose success handler
 * clears the cache and redraws. Logout clears the whole runtime cache before opening the login
 * screen.
 */
package com.norsalin.campuslife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.android.function.feedback.baichuan.CBSFeedback;
import com.renvivex.network.Request;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.cache.ACIDCache;
import com.norsalin.campuslife.cache.AvatarCache;
import com.norsalin.campuslife.cache.RoomnameCache;
import com.norsalin.campuslife.cache.UsernameCache;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.Global;
import com.norsalin.campuslife.common.MyResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment {

    /**
     * Set once in onCreateView and read by showData; the fragment lifecycle runs onCreateView
     * before onResume, so showData never sees these fields unset.
     */
    private LinearLayout userView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView roomNameView;
    private Button roomBindView;
    private LinearLayout payView;
    private LinearLayout repairView;
    private LinearLayout feedbackView;
    private LinearLayout configView;
    private Button logoutView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);

        userView = (LinearLayout) view.findViewById(R.id.fragment_mine_user);
        avatarView = (ImageView) view.findViewById(R.id.fragment_mine_avatar);
        nameView = (TextView) view.findViewById(R.id.fragment_mine_name);
        roomNameView = (TextView) view.findViewById(R.id.fragment_mine_room_name);
        roomBindView = (Button) view.findViewById(R.id.fragment_mine_room_bind);
        payView = (LinearLayout) view.findViewById(R.id.fragment_mine_pay);
        repairView = (LinearLayout) view.findViewById(R.id.fragment_mine_repair);
        feedbackView = (LinearLayout) view.findViewById(R.id.fragment_mine_feedback);
        configView = (LinearLayout) view.findViewById(R.id.fragment_mine_config);
        logoutView = (Button) view.findViewById(R.id.fragment_mine_logout);

        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserConfigActivity.class);
                startActivity(intent);
            }
        });

        roomBindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ACID is read again at click time rather than taken from the last showData
                // run, so the branch follows the cache as it is now.
                String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
                // 未绑定
                if (acid == null || acid.equals("") || acid.equals("0")) {
                    Intent intent = new Intent(getActivity(), ACBindActivity.class);
                    startActivity(intent);
                } else { // 已绑定
                    // The unbind request is sent only from the positive button, so dismissing the
                    // dialog leaves the binding untouched.
                    new AlertDialog.Builder(getActivity()).setTitle("确认解除绑定吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only OnSuccess touches the cache. A server failure shows the
                                    // server's own message and an exception shows a fixed text,
                                    // and in both cases the cached ACID stays set, so the button
                                    // still offers to unbind.
                                    DataUtils.unbind(new MyResponseHandler() {
                                        @Override
                                        protected void OnSuccess(JSONObject jsonObject) throws JSONException {
                                            // An empty string is written, not null, and it still
                                            // matches the unbound check here and in showData.
                                            // showData is then called so the labels change at once
                                            // instead of on the next resume, unless the fragment has
                                            // left its activity meanwhile (onResume shows them then).
                                            Global.getRuntimeCache().setValue(ACIDCache.class, "");
                                            Global.getRuntimeCache().setValue(RoomnameCache.class, "");
                                            if (isAdded()) {
                                                showData();
                                            }
                                        }

                                        @Override
                                        protected void OnFailure(int status, String message, JSONObject jsonObject) throws JSONException {
                                            Toast.show(message);
                                        }

                                        @Override
                                        public void onException(Request request, Exception e) {
                                            Toast.show("解除绑定失败");
                                        }
                                    });
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            }
        });

        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserBillActivity.class);
                startActivity(intent);
            }
        });

        repairView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RepairListActivity.class);
                startActivity(intent);
            }
        });

        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback opens through the library's static call rather than through an Intent
                // from this fragment.
                CBSFeedback.openFeedbackActivity();
            }
        });

        configView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ConfigActivity.class);
                startActivity(intent);
            }
        });

        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache is cleared before the login screen starts, so if this fragment resumes
                // later, showData reads the cleared values instead of the old user's avatar, name
                // and room.
                Global.getRuntimeCache().resetAll();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });

        // These three rows are used only here, so they get no field. They start their screens
        // through the activity rather than the fragment, which makes no difference here because no
        // result is requested.
        view.findViewById(R.id.fragment_mine_charge)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ChargeHistoryActivity.class);
                        getActivity().startActivity(intent);
                    }
                });

        view.findViewById(R.id.fragment_mine_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RechargeListActivity.class);
                getActivity().startActivity(intent);
            }
        });

        view.findViewById(R.id.fragment_mine_refund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RefundListActivity.class);
                getActivity().startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The redraw happens on every resume, so a new avatar, name or room binding made in
        // another activity shows up on return without any callback.
        showData();
    }

    private void showData() {
        // Glide is tied to the activity's lifecycle, and the same default image serves both as the
        // placeholder while loading and as the image when loading fails.
        Glide.with(getActivity()).load((String) Global.getRuntimeCache().getValue(AvatarCache.class))
                .placeholder(R.mipmap.default_avatar_big)
                .error(R.mipmap.default_avatar_big)
                .into(avatarView);
        nameView.setText((String) Global.getRuntimeCache().getValue(UsernameCache.class));
        String acid = (String) Global.getRuntimeCache().getValue(ACIDCache.class);
        // This is the bound case, the inverse of the click handler's unbound test. The room name
        // from RoomnameCache is shown only here; otherwise a fixed unbound label replaces it.
        if (acid != null && !acid.equals("") && !acid.equals("0")) {
            roomNameView.setText((String) Global.getRuntimeCache().getValue(RoomnameCache.class));
            roomBindView.setText("解除绑定");
        } else {
            roomNameView.setText("未绑定");
            roomBindView.setText("绑定房间");
        }
    }
}
