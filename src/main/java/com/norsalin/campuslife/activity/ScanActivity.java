/*
 * Scans a QR code from the camera preview and returns its text. The camera is opened in onResume
 * and released in onPause, and the surface holder arrives through the SurfaceHolder callbacks.
 * Preview starts only once both exist, so whichever of onResume or surfaceCreated comes second
 * calls startPreview. Each preview frame goes to the shared MultiFormatReader, and the first text
 * it decodes becomes the result before the activity finishes.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.norsalin.campuslife.R;

/**
 * 扫码页面: 读取相机的预览帧并识别二维码, 识别成功后以 RESULT_OK 返回, 内容在 String extra "id".
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private SurfaceHolder holder;
    private MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected int getBackViewId() {
        return R.id.back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan);
        ((SurfaceView) findViewById(R.id.scan_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened again on every resume because onPause releases it. With no argument, Camera.open
        // takes the first back-facing camera.
        camera = Camera.open();
        camera.setPreviewCallback(this);
        if (holder != null)
            startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The frame callback is cleared before the camera is stopped and released, so no frame
        // reaches onPreviewFrame for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (camera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    // 预览帧为 NV21 格式, 其前 width*height 字节即亮度
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Covers the whole preview, from left 0 and top 0 at full width and height, without
        // horizontal mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            String id = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            Intent intent = new Intent();
            intent.putExtra("id", id);
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // 这一帧里没有可识别的码, 等下一帧
        } finally {
            // Runs after every frame, decoded or not, so state from one attempt does not carry
            // into the next.
            reader.reset();
        }
    }
}
