/*
 * Runs the repair request form: the user picks a repair type and a room from two spinners, types a
 * description and may attach photos before submitting. Spinner listeners copy the chosen position
 * into type and the chosen room name into room, and showImage rebuilds the photo strip from the
 * images list. Each photo is captured, Base64 encoded and uploaded on its own; getResult reads the
 * XML reply, and the identifier it yields is added to images. Submitting joins those identifiers
 * and sends them with the other fields, and on success opens RepairDetailsActivity for the new
 * repair id and closes this form.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
import com.renvivex.capture.CaptureModule;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.utils.F;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.cache.RoomnameCache;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.FileUtils;
import com.norsalin.campuslife.common.Global;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.norsalin.campuslife.type.RepairType;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class RepairActivity extends BaseActivity {

    private Spinner typeView;
    private EditText descView;
    private LinearLayout imagesView;
    private Spinner roomView;
    /**
     * Identifiers returned by successful uploads, in upload order. They are shown as thumbnails
     * and joined into the submitted image field.
     */
    private List<String> images = new ArrayList<String>();
    /**
     * URIs of captured photos whose upload has not yet returned an identifier. A URI is removed
     * only when its upload succeeds.
     */
    private List<Uri> cimages = new ArrayList<Uri>();
    /**
     * Index of the selected repair type, 0 to 4 in the order of typeNames. It stays 0 until a
     * selection is reported.
     */
    private int type;
    /**
     * Name of the selected room, null until the room spinner reports a selection.
     */
    private String room;

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair);
        typeView = (Spinner) findViewById(R.id.repair_type);
        descView = (EditText) findViewById(R.id.repair_desc);
        imagesView = (LinearLayout) findViewById(R.id.repair_images);
        roomView = (Spinner) findViewById(R.id.repair_room);
        findViewById(R.id.repair_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description is trimmed, so input made only of whitespace counts as empty.
                String desc = descView.getText().toString().trim();
                if (desc.equals("")) {
                    Toast.show("请输入问题描述");
                } else {
                    // Identifiers are joined in order with "|||" between them, as the list and
                    // details screens split them. With no photos, an empty string is sent.
                    String image = "";
                    for (String id : images) {
                        // Two ids x and y give "x|||y", and a single id is sent as it is.
                        image += image.equals("") ? id : "|||" + id;
                    }
                    DataUtils.saveRepairService(type, desc, image, room, new MyResponseHandler() {
                        @Override
                        protected void OnSuccess(JSONObject response) throws JSONException {
                            Toast.show("报修申请成功");
                            // The new repair's id is read from the first entry of data.result1 and
                            // handed to the details screen as the "id" extra. A missing key throws
                            // JSONException before the details screen is started.
                            JSONObject result = response.getJSONObject("data").getJSONArray("result1").getJSONObject(0);
                            Intent intent = new Intent(RepairActivity.this, RepairDetailsActivity.class);
                            intent.putExtra("id", result.getString("repairid"));
                            // Finishing before starting still launches the details screen, and it
                            // keeps the form off the back stack, so back does not return to it.
                            finish();
                            startActivity(intent);
                        }

                        @Override
                        protected void OnFailure(int errorCode, String errorMsg, JSONObject response) throws JSONException {
                            Toast.show(errorMsg);
                        }

                        @Override
                        public void onException(Request request, Exception e) {
                            Toast.show("报修申请失败");
                        }
                    });
                }
            }
        });
        // Five fixed type labels from RepairType for codes 0 to 4. The spinner position is used
        // directly as the type code.
        final String[] typeNames = new String[]{RepairType.getName(0), RepairType.getName(1), RepairType.getName(2), RepairType.getName(3), RepairType.getName(4)};
        ArrayAdapter<String> typeadapter = new ArrayAdapter<>(this, R.layout.item_repair_spinner, typeNames);
        typeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeView.setAdapter(typeadapter);
        typeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                RepairActivity.this.type = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The cache holds comma-separated "id:name" pairs, and only the name is kept. For example,
        // "3:A101,4:B202" gives A101 and B202. An entry without a colon (login and ACBindActivity
        // cache the plain room name) is kept whole.
        String[] rooms = ((String) Global.getRuntimeCache().getValue(RoomnameCache.class)).split(",");
        final String[] roomnames = new String[rooms.length];
        for (int i = 0; i < rooms.length; i++) {
            // indexOf returns -1 when there is no colon, so substring(0) keeps the whole entry.
            roomnames[i] = rooms[i].substring(rooms[i].indexOf(":") + 1);
        }
        ArrayAdapter<String> roomadapter = new ArrayAdapter<>(this, R.layout.item_repair_spinner, roomnames);
        roomadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        roomView.setAdapter(roomadapter);
        roomView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The room name, not its id, is what gets submitted as room.
                RepairActivity.this.room = roomnames[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The first render shows only the add tile, because images is still empty.
        showImage();
    }

    /**
     * Rebuilds the strip from scratch on every call. It adds one small thumbnail per uploaded
     * identifier, each loaded by Glide from the identifier as given, followed by an add tile that
     * starts a capture.
     */
    private void showImage() {
        imagesView.removeAllViews();
        for (String id : images) {
            View view = getLayoutInflater().inflate(R.layout.item_repair_image_small, imagesView, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            Glide.with(this).load(id).into(imageView);
            imagesView.addView(view);
        }
        // The add tile is always added last, so new photos appear before it.
        View view = getLayoutInflater().inflate(R.layout.item_repair_image_small, imagesView, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setImageResource(R.mipmap.icon_repair_add);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaptureModule.capture(RepairActivity.this, new CBSSimpleActivityResultHandler() {
                    @Override
                    public void onSuccess(int requestCode, final Intent data) {
                        // The capture result's data URI is the photo, and its path is read below
                        // as a file path.
                        final Uri uri = data.getData();
                        cimages.add(uri);
                        try {
                            // Reads the file at the URI's path and sends it Base64 encoded as
                            // text. On IOException nothing is uploaded, the failure toast is
                            // shown and the URI stays in cimages.
                            byte[] content = FileUtils.getFileContent(uri.getPath());
                            content = F.Base64.base64Encode(content);
                            DataUtils.UploadAttachment(new String(content), new ResponseHandler() {
                                @Override
                                public void onResponse(Response response) {
                                    // Any HTTP code other than 200 counts as a failure and leaves
                                    // the URI pending.
                                    if (response.getCode() != 200) {
                                        Toast.show("附件上传失败");
                                    } else {
                                        try {
                                            // The reply body is XML. getResult returns the root
                                            // text when the root is a string element, and null or
                                            // empty text is treated as a failed upload.
                                            String id = getResult(response.getResult().toString());
                                            if (id != null && !id.equals("")) {
                                                Toast.show("附件上传成功");
                                                // On success the URI leaves the pending list, the id
                                                // joins images, and the strip is redrawn to include
                                                // the new photo.
                                                cimages.remove(uri);
                                                images.add(id);
                                                showImage();
                                            } else {
                                                Toast.show("附件上传失败");
                                            }
                                        } catch (Exception e) {
                                            onException(response.getRequest(), e);
                                            Toast.show("附件上传失败");
                                        }
                                    }
                                }

                                @Override
                                public void onException(Request request, Exception e) {
                                    Toast.show("头像上传失败");
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.show("附件上传失败");
                        }
                    }

                    @Override
                    public void onCancel(int requestCode, Intent data) {
                    }
                });
            }
        });
        imagesView.addView(view);
    }

    /**
     * Parses the upload reply and returns the text of the root element only if that element is
     * named "string". For example "<string>abc</string>" gives "abc", and any other root gives
     * null. Malformed XML throws, and the caller catches that and reports a failed upload.
     */
    private String getResult(String xml) throws Exception {
        SAXReader reader = new SAXReader();
        // External entities resolve to empty content instead of being fetched
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document document = reader.read(new StringReader(xml));
        Element root = document.getRootElement();
        return root.getName().equals("string") ? root.getText() : null;
    }
}
