/*
 * Exercises CaptureModule from a bare host activity, with the test playing camera, gallery and
 * crop screen by writing image files and feeding results back through ShadowActivity. handle
 * stores the last result code and intent, which each test checks after answering. choose clicks an
 * entry in the source dialog and returns the activity it started. Picture sizes are read back with
 * bounds-only decoding, so scaling and cropping are checked by their dimensions.
 */
package com.renvivex.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.luminous.pick.CustomGalleryActivity;
import com.renvivex.application.activity.CBSActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** J50: 拍摄或图库取图 (原图, 裁切到尺寸, 限制最长边), 一次多张, 视频; 相机/图库/裁切的结果由测试经 ShadowActivity 给出. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureModuleTest {
    public static class Host extends CBSActivity {
    }

    private Host host;
    /**
     * Starts as RESULT_FIRST_USER, neither OK nor CANCELED, so a callback that never fires cannot
     * pass for either.
     */
    private int resultCode = Activity.RESULT_FIRST_USER;
    private Intent result;

    @Before
    public void startHost() {
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private void handle(int requestCode, int resultCode, Intent result) {
        this.resultCode = resultCode;
        this.result = result;
    }

    @Test
    public void cameraAndGalleryGiveThePictureAsIs() throws IOException {
        CaptureModule.capture(host, this::handle);
        // Cancelling the source dialog must report RESULT_CANCELED; idling the main looper lets
        // the cancel callback run first.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, resultCode);

        CaptureModule.capture(host, this::handle);
        IntentForResult camera = choose(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // With no crop size, the result is the very file the camera wrote.
        Uri shot = answerCamera(camera, 50, 40);
        assertEquals(Activity.RESULT_OK, resultCode);
        assertEquals(shot, result.getData());

        CaptureModule.capture(host, this::handle);
        File picked = picture("picked.jpg", 30, 20);
        // The gallery answers with single_path, a plain file path that comes back as a file URI.
        answerGallery(choose(1), 1, new Intent().putExtra("single_path", picked.getPath()));
        assertEquals(Uri.fromFile(picked), result.getData());
    }

    @Test
    public void cameraPictureIsCroppedToTheSize() throws IOException {
        // The two numbers are the crop size, 60 wide by 40 high.
        CaptureModule.capture(host, 60, 40, this::handle);
        answerCamera(choose(0), 200, 120);
        IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CaptureModule.CaptureModuleCaptureCrop, crop.requestCode);
        // 裁切页把所选区域写到它的输出文件
        save(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 150, 100);
        // The crop result intent is empty, so the module must read the output file it named
        // itself.
        shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, resultCode);
        // The 150 x 100 crop comes back as 60 x 40, the same 3:2 shape scaled to the requested
        // size.
        assertEquals("60x40", size(result.getData()));
    }

    @Test
    public void galleryPictureIsBoundedByItsLongestSide() throws IOException {
        // A single number bounds the longest side to 100 pixels.
        CaptureModule.capture(host, 100, this::handle);
        Uri large = Uri.fromFile(picture("large.jpg", 400, 200));
        answerGallery(choose(1), 1, new Intent().putExtra("single_path", large.getPath()));
        // 400 x 200 is scaled by 100/400 to 100 x 50 and written to a new file, so the URI
        // differs.
        assertNotEquals(large, result.getData());
        assertEquals("100x50", size(result.getData()));

        CaptureModule.capture(host, 100, this::handle);
        Uri small = Uri.fromFile(picture("small.jpg", 80, 60));
        answerGallery(choose(1), 1, new Intent().putExtra("single_path", small.getPath()));
        // 80 x 60 is already within the bound, so the original URI is returned unchanged.
        assertEquals(small, result.getData());
    }

    @Test
    public void severalPicturesAtOnce() throws IOException {
        // 3 is the most the gallery may return; the answer holds only two paths, under all_path,
        // and they come back in the same order.
        CaptureModule.captureMulti(host, 3, this::handle);
        String[] paths = {picture("a.jpg", 10, 10).getPath(), picture("b.jpg", 10, 10).getPath()};
        answerGallery(choose(1), 3, new Intent().putExtra("all_path", paths));
        ArrayList<Uri> uris = result.getParcelableArrayListExtra("result");
        assertEquals(Arrays.asList(Uri.fromFile(new File(paths[0])), Uri.fromFile(new File(paths[1]))), uris);
    }

    @Test
    public void videoFromTheCamera() throws IOException {
        CaptureModule.shoot(host, this::handle);
        IntentForResult camera = choose(0);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        Uri video = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, resultCode);
        assertEquals(video, result.getData());
        assertEquals(".mp4", video.getPath().substring(video.getPath().lastIndexOf('.')));
        // Quality 1 is the high setting of EXTRA_VIDEO_QUALITY, and the output file ends in .mp4.
        assertEquals(1, camera.intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0));
    }

    // 在"选择来源"对话框里点第 item 项 (0 拍摄, 1 图库), 返回随后启动的页面
    private IntentForResult choose(int item) {
        // Clicking an entry in the dialog's list starts the chosen page for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(host).getNextStartedActivityForResult();
    }

    // 相机把 w x h 的照片存到请求给它的文件
    private Uri answerCamera(IntentForResult camera, int w, int h) throws IOException {
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        save(new File(output.getPath()), w, h);
        // The camera answers with an empty intent, so the module must take the picture from the
        // URI it asked for.
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        return output;
    }

    private void answerGallery(IntentForResult gallery, int count, Intent answer) {
        // The gallery must be CustomGalleryActivity and must be asked for exactly count pictures.
        assertEquals(CustomGalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(count, gallery.intent.getIntExtra("count", 0));
        shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, answer);
    }

    private File picture(String name, int w, int h) throws IOException {
        return save(new File(host.getCacheDir(), name), w, h);
    }

    private static File save(File file, int w, int h) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap is enough, since only the size of the JPEG is checked later.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static String size(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        return options.outWidth + "x" + options.outHeight;
    }
}
