/*
 * Shows the cached avatar, nickname and sex, lets each be changed, and links to the password and
 * phone screens. The values live in Global.getRuntimeCache() under AvatarCache, UsernameCache and
 * SexCache, and setData draws the screen from that cache on every onResume and after each
 * successful change. A change goes to the server first and is written to the cache only when the
 * server accepts it. The avatar is picked through CaptureModule, Base64-encoded and uploaded, and
 * getResult parses the XML reply to get the new avatar URL.
 */
package com.norsalin.campuslife.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.android.component.log.L;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
import com.renvivex.capture.CaptureModule;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.utils.F;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.cache.AvatarCache;
import com.norsalin.campuslife.cache.SexCache;
import com.norsalin.campuslife.cache.UsernameCache;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.FileUtils;
import com.norsalin.campuslife.common.Global;
import com.norsalin.campuslife.common.MyResponseHandler;

import java.io.IOException;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

//用户信息
public class UserConfigActivity extends BaseActivity {
    private LinearLayout avatarItemView;
    private ImageView avatarView;
    private LinearLayout usernameItemView;
    private TextView usernameView;
    private LinearLayout sexItemView;
    private TextView sexView;
    private LinearLayout passwordView;
    private LinearLayout phoneView;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_config);
        avatarItemView = (LinearLayout) findViewById(R.id.user_config_item_avatar);
        avatarView = (ImageView) findViewById(R.id.user_config_avatar);
        usernameItemView = (LinearLayout) findViewById(R.id.user_config_item_username);
        usernameView = (TextView) findViewById(R.id.user_config_username);
        sexItemView = (LinearLayout) findViewById(R.id.user_config_item_sex);
        sexView = (TextView) findViewById(R.id.user_config_sex);
        passwordView = (LinearLayout) findViewById(R.id.user_config_item_password);
        phoneView = (LinearLayout) findViewById(R.id.user_config_item_phone);
        avatarItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CaptureModule returns the chosen image as an Intent whose data Uri is read as a
                // file path; cancelling does nothing.
                CaptureModule.capture(UserConfigActivity.this, new CBSSimpleActivityResultHandler() {
                    @Override
                    public void onSuccess(int requestCode, Intent data) {
                        final ProgressDialog progressDialog = new ProgressDialog(UserConfigActivity.this);
                        progressDialog.setIcon(R.mipmap.ic_launcher);
                        progressDialog.setTitle("上传头像");
                        progressDialog.setMessage("头像上传中,请稍候....");
                        // The user cannot cancel the dialog, so every outcome below, a reply, a
                        // request exception or a file read failure, dismisses it.
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        Uri uri = data.getData();
                        try {
                            // The file at the Uri's path is read whole and Base64-encoded, and the
                            // encoded bytes are sent as a String; a read failure goes to the
                            // IOException branch.
                            byte[] content = F.Base64.base64Encode(FileUtils.getFileContent(uri.getPath()));
                            // A plain ResponseHandler is used here so the status code and raw XML
                            // body can be read directly.
                            DataUtils.UploadAvatar(UserConfigActivity.this, new String(content), new ResponseHandler() {
                                @Override
                                public void onResponse(Response response) {
                                    progressDialog.dismiss();
                                    // Any status other than 200 counts as a failure without the
                                    // body being read.
                                    if (response.getCode() != 200) {
                                        Toast.show("头像上传失败");
                                    } else {
                                        try {
                                            // getResult takes the URL from a reply whose root
                                            // element is named string; any other root gives null,
                                            // which falls to the failure toast.
                                            String url = getResult(response.getResult().toString());
                                            // Only a returned URL replaces the cached avatar, and
                                            // setData redraws the avatar from it; otherwise the
                                            // previous avatar stays.
                                            if (url != null && !url.equals("")) {
                                                Toast.show("头像上传成功");
                                                Global.getRuntimeCache().setValue(AvatarCache.class, url);
                                                setData();
                                            } else {
                                                Toast.show("头像上传失败");
                                            }
                                        } catch (Exception e) {
                                            L.e("MyResponseHandler", "" + e.toString());
                                            // A parse error is passed to this handler's
                                            // onException so it ends with the same failure toast
                                            // as a failed request.
                                            onException(response.getRequest(), e);
                                        }
                                    }
                                }

                                @Override
                                public void onException(Request request, Exception e) {
                                    progressDialog.dismiss();
                                    Toast.show("头像上传失败");
                                }
                            });
                        } catch (IOException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Toast.show("头像上传失败");
                        }
                    }

                    @Override
                    public void onCancel(int requestCode, Intent data) {

                    }
                });
            }
        });
        usernameItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText nicknameView = new EditText(UserConfigActivity.this);
                nicknameView.setFocusable(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(UserConfigActivity.this);
                // The negative button has no listener, so it only closes the dialog; the new
                // EditText starts empty, and an empty entry is still sent on confirm.
                builder.setTitle("昵称").setView(nicknameView).setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String nickname = nicknameView.getText().toString();
                        // edit takes both nickname and sex, so the cached sex is sent unchanged
                        // alongside the new nickname.
                        int sex = (int) Global.getRuntimeCache().getValue(SexCache.class);
                        DataUtils.edit(nickname, sex, new MyResponseHandler() {
                            @Override
                            protected void OnSuccess(JSONObject response) throws JSONException {
                                // The cache is written only after the server accepts the change,
                                // so a failure leaves the shown nickname as it was.
                                Global.getRuntimeCache().setValue(UsernameCache.class, nickname);
                                setData();
                            }

                            @Override
                            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                                Toast.show(errorMsg);
                            }

                            @Override
                            public void onException(Request request, Exception e) {
                                Toast.show("昵称修改失败");
                            }
                        });
                    }
                });
                builder.show();
            }
        });
        sexItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache stores sex as 1 or 2 while list positions start at 0, hence sex - 1;
                // e.g. a cached 2 checks the second entry, and a cached 0 gives -1, which checks
                // none.
                int sex = (int) Global.getRuntimeCache().getValue(SexCache.class);
                AlertDialog.Builder builder = new AlertDialog.Builder(UserConfigActivity.this);
                builder.setSingleChoiceItems(R.array.sex, sex - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // One tap picks the sex and closes the list, so it sends one edit.
                        dialog.dismiss();
                        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);
                        // The tapped position becomes the stored code with which + 1, and the
                        // cached nickname goes with it because edit takes both.
                        DataUtils.edit(username, which + 1, new MyResponseHandler() {
                            @Override
                            protected void OnSuccess(JSONObject response) throws JSONException {
                                Global.getRuntimeCache().setValue(SexCache.class, which + 1);
                                setData();
                            }

                            @Override
                            protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                                Toast.show(errorMsg);
                            }

                            @Override
                            public void onException(Request request, Exception e) {
                                Toast.show("性别修改失败");
                            }
                        });
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // The password and phone screens are separate activities; coming back from them runs
        // onResume, which redraws this screen from the cache.
        passwordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserConfigActivity.this, UserPasswordActivity.class);
                startActivity(intent);
            }
        });
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserConfigActivity.this, UserPhoneActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns the text of the root element when it is named string, e.g. <string>x</string> gives
     * x, and null for any other root; malformed XML throws, which the upload handler treats as a
     * failure.
     */
    private String getResult(String xml) throws Exception {
        SAXReader reader = new SAXReader();
        // External entities resolve to nothing
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document document = reader.read(new StringReader(xml));
        Element root = document.getRootElement();
        if (root.getName().equals("string")) {
            return root.getText();
        }
        return null;
    }

    /**
     * Redrawing on every resume picks up any cache change made while this screen was not showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setData();
    }

    private void setData() {
        String avatar = (String) Global.getRuntimeCache().getValue(AvatarCache.class);
        // The small default avatar shows while loading and when the load fails.
        Glide.with(this).load(avatar).placeholder(R.mipmap.default_avatar_small).error(R.mipmap.default_avatar_small).into(avatarView);
        String username = (String) Global.getRuntimeCache().getValue(UsernameCache.class);
        usernameView.setText(username);
        // Codes 1 and 2 map to the two sex labels; any other code shows an empty label.
        int sex = (int) Global.getRuntimeCache().getValue(SexCache.class);
        if (sex == 1) {
            sexView.setText("男");
        } else if (sex == 2) {
            sexView.setText("女");
        } else {
            sexView.setText("");
        }
    }
}
