/*
 * Covers filing a repair report with photos, listing the user's reports and working on one
 * report's details, each against the seeded server after logging in. Photo uploads go through the
 * shoot helper. Image addresses are read back from the Glide request stored in each image view's
 * tag, so the tests check the URL being loaded rather than pixels. The report test follows the
 * submission through to the detail screen and downloads both photos again to compare their bytes.
 */
package com.norsalin.campuslife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsalin.campuslife.activity.MainActivity;
import com.norsalin.campuslife.activity.RepairActivity;
import com.norsalin.campuslife.activity.RepairDetailsActivity;
import com.norsalin.campuslife.activity.RepairListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** J43-J45: 报修 (类型, 房间, 描述, 拍照上传), 我的报修, 报修详情 (照片, 备注, 确认完成). */
public class RepairTest extends AppTest {
    @Test
    public void reportWithTwoPhotosOpensItsDetails() throws IOException {
        login(PHONE, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tool(main, "报修").performClick();
        RepairActivity repair = open(RepairActivity.class);
        // Submitting with no description is refused with a toast before anything is sent.
        assertEquals("请输入问题描述", clickToast(repair.findViewById(R.id.repair_submit)));

        // 点加号 (图片框的最后一格) 拍照
        ViewGroup images = (ViewGroup) repair.findViewById(R.id.repair_images);
        // With no photo the upload fails and no picture is added.
        assertEquals("附件上传失败", shoot(repair, images.getChildAt(images.getChildCount() - 1), null));
        byte[][] photos = {"照片1".getBytes(), "照片2".getBytes()};
        // Each upload adds a picture ahead of the plus cell, so the last child is looked up again
        // every time.
        for (byte[] photo : photos)
            assertEquals("附件上传成功", shoot(repair, images.getChildAt(images.getChildCount() - 1), photo));
        ((Spinner) repair.findViewById(R.id.repair_type)).setSelection(3);
        // Idling lets the spinner's selection callback run before the form is submitted.
        ShadowLooper.idleMainLooper();
        ((EditText) repair.findViewById(R.id.repair_desc)).setText("宿舍没有网络");
        repair.findViewById(R.id.repair_submit).performClick();
        // The screen finishes once the report is stored, and then the new report's details are
        // opened.
        waitFor(repair::isFinishing);

        Activity detail = open(RepairDetailsActivity.class);
        waitFor(() -> text(detail, R.id.repair_detail_desc).equals("宿舍没有网络"));
        assertEquals("网络", text(detail, R.id.repair_detail_type));
        assertEquals("待处理", text(detail, R.id.repair_detail_state));
        // The room comes from the user's seeded account, not from anything entered on the form.
        assertEquals("1号楼101", text(detail, R.id.repair_detail_room));
        ViewGroup row = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.repair_detail_images)).getChildAt(0);
        // Both uploaded photos sit in the first row of the image grid.
        assertEquals(2, row.getChildCount());
        for (int i = 0; i < 2; i++)
            try (InputStream in = new URL(image(row.getChildAt(i))).openStream()) {
                assertArrayEquals(photos[i], in.readAllBytes());
            }
    }

    @Test
    public void myRepairsShowFirstPhotoTypeAndStatus() {
        login(PHONE, PASSWORD);
        RepairListActivity list = Robolectric.buildActivity(RepairListActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.repair_list);
        // The two rows are the user's seeded reports, with the network one listed first.
        waitFor(() -> rows.getChildCount() == 2);
        View network = rows.getChildAt(0), water = rows.getChildAt(1);
        assertEquals("网络", text(network, R.id.item_type));
        assertEquals("处理中", text(network, R.id.item_state));
        // A null tag means no image load was started for the network report.
        assertNull(network.findViewById(R.id.item_image).getTag());
        assertEquals("水电", text(water, R.id.item_type));
        assertEquals("已处理", text(water, R.id.item_state));
        assertEquals("http://127.0.0.1/repair/1a.jpg", image(water.findViewById(R.id.item_image)));
        water.performClick();
        // Clicking a row starts the detail screen with the report's id as a string extra.
        assertEquals("1", next(RepairDetailsActivity.class).getStringExtra("id"));
    }

    @Test
    public void detailTakesRemarkAndConfirmsDone() {
        login(PHONE, PASSWORD);
        // The id extra selects seeded report 1, the water report with two remarks and at least two
        // photos.
        Intent intent = new Intent(app, RepairDetailsActivity.class).putExtra("id", "1");
        Activity detail = Robolectric.buildActivity(RepairDetailsActivity.class, intent).setup().get();
        LinearLayout remarks = (LinearLayout) detail.findViewById(R.id.repair_detail_remarks_list);
        waitFor(() -> remarks.getChildCount() == 2);
        assertEquals("维修员:已更换水龙头", ((TextView) remarks.getChildAt(1)).getText().toString());
        ViewGroup row = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.repair_detail_images)).getChildAt(0);
        assertEquals("http://127.0.0.1/repair/1b.jpg", image(row.getChildAt(1)));
        assertEquals("已处理", text(detail, R.id.repair_detail_state));

        // The add button opens an AlertDialog whose custom view is the EditText for the remark.
        detail.findViewById(R.id.repair_detail_remarks_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("修好了, 谢谢");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> remarks.getChildCount() == 3);
        // A new remark is appended with the user's name, in the same name:text form as the seeded
        // ones.
        assertEquals("张三:修好了, 谢谢", ((TextView) remarks.getChildAt(2)).getText().toString());

        detail.findViewById(R.id.repair_detail_submit).performClick();
        // Confirming completion changes the state to 已完成 and hides the button so it cannot be
        // pressed again.
        waitFor(() -> text(detail, R.id.repair_detail_state).equals("已完成"));
        assertEquals(View.GONE, detail.findViewById(R.id.repair_detail_submit).getVisibility());
    }

    // 图片框交给 Glide 加载的地址
    private static String image(View view) {
        // Glide keeps its request in the view's tag; the request's field model holds the address
        // passed to load, read here by reflection.
        return ReflectionHelpers.getField(view.getTag(), "model");
    }
}
