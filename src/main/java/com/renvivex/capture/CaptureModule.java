/*
 * Runs one image or video acquisition at a time through a shared singleton. The public static
 * entry points set mode fields on that instance (captureType, cameraOnly, multiFlag and sizes),
 * then _rawCapture or _rawShoot stores the activity and the caller's handler, registers
 * CaptureResultHandler, picks timestamped cache target files, and either launches the camera at
 * once or shows a source-choice dialog. When the launched activity returns, CaptureResultHandler
 * dispatches on the request code. For images it crops and scales to a size, downsamples so the
 * longest side fits maxBorder, or passes the file through, then hands a Uri to the caller's
 * handler, either as intent data or in a "result" list. While context points at a live activity a
 * request counts as active, and new requests are only logged.
 */
package com.renvivex.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityRequestCode;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.log.L;
import com.renvivex.utils.Graphics;
import com.luminous.pick.CustomGalleryActivity;
import com.soundcloud.android.crop.Crop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CaptureModule {
    private static final String TAG = CaptureModule.class.getName();
    /**
     * The only instance; every static entry point forwards here, so the instance fields describe
     * the single request in progress.
     */
    private static final CaptureModule instance = new CaptureModule();
    /**
     * Item order is relied on by both dialogs: index 0 launches the camera and index 1 a picker.
     */
    private final String[] imageOrigins = new String[]{"拍摄", "图库"};
    /**
     * One handler object, registered with the activity each time a request starts; it reads the
     * mode fields set by that request.
     */
    private CaptureResultHandler resultHandler = new CaptureResultHandler();
    /**
     * Request codes re-exposed from CBSActivityRequestCode. Callers also receive them back, but
     * the code reported is not always the one launched: a cancelled camera, picker or dialog is
     * reported as CaptureModuleCaptureCrop, and a cancelled multi-pick as
     * CaptureModuleCaptureCapture.
     */
    public static final int CaptureModuleCaptureCapture = CBSActivityRequestCode.CaptureModuleCaptureCapture;
    public static final int CaptureModuleCaptureGetContent = CBSActivityRequestCode.CaptureModuleCaptureGetContent;
    public static final int CaptureModuleCaptureCrop = CBSActivityRequestCode.CaptureModuleCaptureCrop;
    public static final int CaptureModuleShootGetContent = CBSActivityRequestCode.CaptureModuleShootGetContent;
    public static final int CaptureModuleShootShoot = CBSActivityRequestCode.CaptureModuleShootShoot;
    public static final int CaptureModuleCaptureMulti = CBSActivityRequestCode.CaptureModuleCaptureMulti;

    /**
     * Weak so the module does not keep the activity alive. Non-null with a live referent means a
     * request is active; every completion and cancel path sets it back to null.
     */
    private WeakReference<CBSActivity> context = null;
    /**
     * Caller's result handler, replaced by each new request and called exactly once per completed
     * path inside CaptureResultHandler.
     */
    private CBSActivityResultHandler handler = null;
    private boolean cameraOnly = false;
    private boolean multiFlag = false;
    /**
     * Passed to CustomGalleryActivity as "count" when multiFlag is set; captureMulti overwrites
     * it.
     */
    private int multiCount = 999;
    /**
     * Crop aspect and final zoom target in Size mode, e.g. 300x300 gives a square crop.
     */
    private int width = 300;
    private int height = 300;
    /**
     * Limit on the longest side in MaxBorder mode, applied by checkFile.
     */
    private int maxBorder = 2048;
    /**
     * Rounded to an int (0 low, 1 high) and passed to the camera as EXTRA_VIDEO_QUALITY by the
     * shoot calls.
     */
    private float quality = 1.0f;
    /**
     * One of the CaptureType constants; chooses the post-processing branch after a camera or
     * single-gallery result.
     */
    private int captureType = CaptureType.Size;

    /**
     * Camera output target: a .jpg for image requests, a .mp4 for video requests; Origin results
     * return it unchanged.
     */
    private File sourceFile;
    /**
     * Output written by the Crop activity and read back when the crop result arrives.
     */
    private File cropFile;
    /**
     * Final JPEG written after cropping or downsampling. All three files share one timestamp stem
     * per request.
     */
    private File resultFile;

    /**
     * Static so the static ToastHandler can reach it; while a video camera is open it is shown
     * again every second.
     */
    private static Toast toast;
    private ToastHandler toastHandler = new ToastHandler();

    /**
     * Image capture with a source dialog, cropped to the width:height aspect and scaled to width x
     * height.
     */
    public static void capture(CBSActivity context, int width, int height, CBSActivityResultHandler handler) {
        instance._capture(context, width, height, handler);
    }

    /**
     * Only sets the mode fields; _rawCapture does the setup and ignores the call if another
     * request is still active.
     */
    private void _capture(CBSActivity context, int width, int height, CBSActivityResultHandler handler) {
        captureType = CaptureType.Size;
        cameraOnly = false;
        multiFlag = false;
        this.width = width;
        this.height = height;
        _rawCapture(context, handler);
    }

    /**
     * Same as capture(context, width, height, handler) but launches the camera directly without
     * the dialog.
     */
    public static void captureCamera(CBSActivity context, int width, int height, CBSActivityResultHandler handler) {
        instance._captureCamera(context, width, height, handler);
    }

    private void _captureCamera(CBSActivity context, int width, int height, CBSActivityResultHandler handler) {
        captureType = CaptureType.Size;
        cameraOnly = true;
        multiFlag = false;
        this.width = width;
        this.height = height;
        _rawCapture(context, handler);
    }

    /**
     * Image capture with a source dialog; the result is downsampled only if its longest side
     * exceeds maxBorder.
     */
    public static void capture(CBSActivity context, int maxBorder, CBSActivityResultHandler handler) {
        instance._capture(context, maxBorder, handler);
    }

    /**
     * Setting captureType to MaxBorder makes the result handler limit the longest side instead
     * of cropping.
     */
    private void _capture(CBSActivity context, int maxBorder, CBSActivityResultHandler handler) {
        captureType = CaptureType.MaxBorder;
        cameraOnly = false;
        multiFlag = false;
        this.maxBorder = maxBorder;
        _rawCapture(context, handler);
    }

    /**
     * Camera-only variant of the maxBorder capture.
     */
    public static void captureCamera(CBSActivity context, int maxBorder, CBSActivityResultHandler handler) {
        instance._captureCamera(context, maxBorder, handler);
    }

    private void _captureCamera(CBSActivity context, int maxBorder, CBSActivityResultHandler handler) {
        captureType = CaptureType.MaxBorder;
        cameraOnly = true;
        multiFlag = false;
        this.maxBorder = maxBorder;
        _rawCapture(context, handler);
    }

    /**
     * Image capture with a source dialog, returning the captured or picked file without
     * processing.
     */
    public static void capture(CBSActivity context, CBSActivityResultHandler handler) {
        instance._capture(context, handler);
    }

    /**
     * Setting captureType to Origin makes the handler return the picked or captured file
     * unchanged.
     */
    private void _capture(CBSActivity context, CBSActivityResultHandler handler) {
        captureType = CaptureType.Origin;
        cameraOnly = false;
        multiFlag = false;
        _rawCapture(context, handler);
    }

    /**
     * Camera-only variant that returns the captured JPEG unchanged.
     */
    public static void captureCamera(CBSActivity context, CBSActivityResultHandler handler) {
        instance._captureCamera(context, handler);
    }

    private void _captureCamera(CBSActivity context, CBSActivityResultHandler handler) {
        captureType = CaptureType.Origin;
        cameraOnly = true;
        multiFlag = false;
        _rawCapture(context, handler);
    }

    /**
     * Lets the gallery pick up to count images, returned as a "result" Uri list. If the camera is
     * chosen instead, the single image is still wrapped in a one-element "result" list.
     */
    public static void captureMulti(CBSActivity context, int count, CBSActivityResultHandler handler) {
        instance._rawCaptureMulti(context, count, handler);
    }

    private void _rawCaptureMulti(CBSActivity context, int count, CBSActivityResultHandler handler) {
        captureType = CaptureType.Origin;
        cameraOnly = false;
        multiFlag = true;
        multiCount = count;
        _rawCapture(context, handler);
    }

    /**
     * Video capture with a source dialog, high quality (1 rounds to 1) and no toast.
     */
    public static void shoot(CBSActivity context, CBSActivityResultHandler handler) {
        instance._rawShoot(context, false, 1f, "", handler);
    }

    /**
     * Video capture straight to the camera with default quality and no toast.
     */
    public static void shootCamera(CBSActivity context, CBSActivityResultHandler handler) {
        instance._rawShoot(context, true, 1f, "", handler);
    }

    /**
     * The message is shown as a repeating centred toast while the camera records.
     */
    public static void shoot(CBSActivity context, String toastMessage, CBSActivityResultHandler handler) {
        instance._rawShoot(context, false, 1f, toastMessage, handler);
    }

    public static void shootCamera(CBSActivity context, String toastMessage, CBSActivityResultHandler handler) {
        instance._rawShoot(context, true, 1f, toastMessage, handler);
    }

    /**
     * quality is rounded before being sent to the camera, so 0.4 gives 0 and 0.5 gives 1.
     */
    public static void shoot(CBSActivity context, float quality, CBSActivityResultHandler handler) {
        instance._rawShoot(context, false, quality, "", handler);
    }

    public static void shootCamera(CBSActivity context, float quality, CBSActivityResultHandler handler) {
        instance._rawShoot(context, true, quality, "", handler);
    }

    public static void shoot(CBSActivity context, float quality, String toastMessage, CBSActivityResultHandler handler) {
        instance._rawShoot(context, false, quality, toastMessage, handler);
    }

    public static void shootCamera(CBSActivity context, float quality, String toastMessage, CBSActivityResultHandler handler) {
        instance._rawShoot(context, true, quality, toastMessage, handler);
    }

    /**
     * Deletes the cached image directories; safe to call between requests, since new requests
     * recreate them.
     */
    public static void clearCache(Context context) {
        instance._clearCache(context);
    }

    /**
     * Requires getExternalCacheDir to return a directory; a null result would throw on getPath.
     * Only source, crop and result are deleted; the video directory is left in place.
     */
    private void _clearCache(Context context) {
        File cacheFile = context.getExternalCacheDir();
        File tmpFile;
        tmpFile = new File(cacheFile.getPath() + "/cbscapture/source");
        if (tmpFile.exists()) {
            deleteFile(tmpFile);
        }
        tmpFile = new File(cacheFile.getPath() + "/cbscapture/crop");
        if (tmpFile.exists()) {
            deleteFile(tmpFile);
        }
        tmpFile = new File(cacheFile.getPath() + "/cbscapture/result");
        if (tmpFile.exists()) {
            deleteFile(tmpFile);
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory; the boolean results
     * are ignored, so a file that cannot be removed is left silently.
     */
    private void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            // listFiles returns null on an I/O error; that case is treated like an empty
            // directory.
            File files[] = file.listFiles();
            if ((files == null) || (files.length == 0)) {
                file.delete();
            } else {
                for (File tmp : files) {
                    deleteFile(tmp);
                }
                file.delete();
            }
        } else {
            // Reached when the path is neither a file nor a directory, e.g. already removed;
            // delete then just returns false.
            file.delete();
        }
    }

    /**
     * Receives activity results for whatever request is active and routes them by request code.
     * Crop is the only step that starts another activity; every other branch clears context and
     * calls the caller's handler once.
     */
    private class CaptureResultHandler implements CBSActivityResultHandler {
        @Override
        public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
            // Ends the toast loop: removing the pending message 0 stops ToastHandler from
            // rescheduling, and cancel hides the toast now on screen.
            CaptureModule.this.toastHandler.removeMessages(0);
            if (toast != null) {
                toast.cancel();
            }
            Uri uri;
            // With no active request or a collected activity, the result is dropped and the caller
            // is not notified.
            if (CaptureModule.this.context != null && CaptureModule.this.context.get() != null) {
                if (requestCode == CaptureModuleCaptureCapture) {
                    if (resultCode == CBSActivity.RESULT_OK) {
                        //相机调用成功了之后，进行裁切工作
                        if (captureType == CaptureType.Size) {
                            // Size mode crops from sourceFile into cropFile with the requested
                            // aspect. The crop returns here under CaptureModuleCaptureCrop, so
                            // context stays set and the request remains active.
                            Crop.of(Uri.fromFile(sourceFile), Uri.fromFile(cropFile)).withAspect(width, height).start(context.get(), CaptureModuleCaptureCrop);
                        } else if (captureType == CaptureType.MaxBorder) {
                            // MaxBorder mode: checkFile returns the original Uri if the image
                            // already fits, the resultFile Uri if it was downsampled, or null on
                            // failure.
                            uri = checkFile(Uri.fromFile(sourceFile));
                            if (uri == null) {
                                context = null;
                                // Clearing context before the callback lets the caller's handler
                                // start a new request at once, since _rawCapture checks context.
                                handler.onActivityResult(CaptureModuleCaptureCapture, Activity.RESULT_CANCELED, new Intent());
                            } else {
                                Intent intent = new Intent();
                                // Multi mode wraps even a single camera image in a "result" list,
                                // so callers of captureMulti read results the same way for camera
                                // and gallery.
                                if (multiFlag) {
                                    ArrayList<Uri> tdata = new ArrayList<Uri>();
                                    tdata.add(uri);
                                    intent.putParcelableArrayListExtra("result", tdata);
                                } else {
                                    intent.setData(uri);
                                }
                                context = null;
                                handler.onActivityResult(CaptureModuleCaptureCapture, Activity.RESULT_OK, intent);
                            }
                        } else {
                            // Origin mode: the camera file is handed back untouched.
                            Intent intent = new Intent();
                            if (multiFlag) {
                                ArrayList<Uri> tdata = new ArrayList<Uri>();
                                tdata.add(Uri.fromFile(sourceFile));
                                intent.putParcelableArrayListExtra("result", tdata);
                            } else {
                                intent.setData(Uri.fromFile(sourceFile));
                            }
                            context = null;
                            handler.onActivityResult(CaptureModuleCaptureCapture, Activity.RESULT_OK, intent);
                        }
                    } else {
                        context = null;
                        // A cancelled or failed camera launch is reported with the crop request
                        // code.
                        handler.onActivityResult(CaptureModuleCaptureCrop, Activity.RESULT_CANCELED, new Intent());
                    }
                } else if (requestCode == CaptureModuleCaptureGetContent) {
                    if (resultCode == CBSActivity.RESULT_OK) {
                        // The custom gallery returns a file path under "single_path". data is
                        // assumed non-null on RESULT_OK, and a null path would make new File
                        // throw.
                        String single_path = data.getStringExtra("single_path");
                        Uri tmpUri = Uri.fromFile(new File(single_path));
                        if (captureType == CaptureType.Size) {
                            // Same crop as the camera branch, but the source is the picked file.
                            Crop.of(tmpUri, Uri.fromFile(cropFile)).withAspect(width, height).start(context.get(), CaptureModuleCaptureCrop);
                        } else if (captureType == CaptureType.MaxBorder) {
                            uri = checkFile(tmpUri);
                            if (uri == null) {
                                context = null;
                                handler.onActivityResult(CaptureModuleCaptureCapture, Activity.RESULT_CANCELED, new Intent());
                            } else {
                                Intent intent = new Intent();
                                if (multiFlag) {
                                    ArrayList<Uri> tdata = new ArrayList<Uri>();
                                    tdata.add(uri);
                                    intent.putParcelableArrayListExtra("result", tdata);
                                } else {
                                    intent.setData(uri);
                                }
                                context = null;
                                handler.onActivityResult(CaptureModuleCaptureCapture, Activity.RESULT_OK, intent);
                            }
                        } else {
                            Intent intent = new Intent();
                            if (multiFlag) {
                                ArrayList<Uri> tdata = new ArrayList<Uri>();
                                tdata.add(tmpUri);
                                intent.putParcelableArrayListExtra("result", tdata);
                            } else {
                                intent.setData(tmpUri);
                            }
                            context = null;
                            handler.onActivityResult(CaptureModuleCaptureCapture, Activity.RESULT_OK, intent);
                        }
                    } else {
                        context = null;
                        handler.onActivityResult(CaptureModuleCaptureCrop, Activity.RESULT_CANCELED, new Intent());
                    }
                } else if (requestCode == CaptureModuleCaptureMulti) {
                    if (resultCode == CBSActivity.RESULT_OK) {
                        // Each picked path becomes a file Uri in selection order; a missing
                        // "all_path" extra would throw in the loop.
                        String[] all_path = data.getStringArrayExtra("all_path");
                        ArrayList<Uri> res = new ArrayList<Uri>();
                        Uri tmpUri;
                        for (String anAll_path : all_path) {
                            tmpUri = Uri.fromFile(new File(anAll_path));
                            res.add(tmpUri);
                        }

                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("result", res);
                        context = null;
                        handler.onActivityResult(CaptureModuleCaptureMulti, Activity.RESULT_OK, intent);
                    } else {
                        context = null;
                        // A cancelled multi-pick is reported with CaptureModuleCaptureCapture
                        // rather than the multi code.
                        handler.onActivityResult(CaptureModuleCaptureCapture, Activity.RESULT_CANCELED, new Intent());
                    }
                } else if (requestCode == CaptureModuleCaptureCrop) {
                    if (resultCode == CBSActivity.RESULT_OK) {
                        // If the crop activity reported success but wrote nothing, the request
                        // ends as cancelled.
                        if (cropFile.exists()) {
                            // Decodes the cropped image and passes it with width and height to
                            // Graphics.zoomImage; the returned bitmap is what gets saved.
                            Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
                            Bitmap bitmapResult = Graphics.zoomImage(bitmap, width, height);
                            try {
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(resultFile));
                                try {
                                    // JPEG at quality 80 into resultFile. close runs in finally
                                    // even if compress throws, and the exception then reaches the
                                    // catch below, which reports a cancel.
                                    bitmapResult.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                                    bos.flush();
                                } finally {
                                    bos.close();
                                }

                                context = null;
                                Intent intent = new Intent();
                                if (multiFlag) {
                                    ArrayList<Uri> tdata = new ArrayList<Uri>();
                                    tdata.add(Uri.fromFile(resultFile));
                                    intent.putParcelableArrayListExtra("result", tdata);
                                } else {
                                    intent.setData(Uri.fromFile(resultFile));
                                }
                                handler.onActivityResult(CaptureModuleCaptureCrop, Activity.RESULT_OK, intent);
                            } catch (Exception e) {
                                L.e(TAG, "", e);
                                context = null;
                                handler.onActivityResult(CaptureModuleCaptureCrop, Activity.RESULT_CANCELED, new Intent());
                            }
                        } else {
                            context = null;
                            handler.onActivityResult(CaptureModuleCaptureCrop, Activity.RESULT_CANCELED, new Intent());
                        }
                    } else {
                        context = null;
                        handler.onActivityResult(CaptureModuleCaptureCrop, Activity.RESULT_CANCELED, new Intent());
                    }
                } else if (requestCode == CaptureModuleShootShoot) {
                    if (resultCode == CBSActivity.RESULT_OK) {
                        Intent intent = new Intent();
                        intent.setData(Uri.fromFile(sourceFile));
                        context = null;
                        handler.onActivityResult(CaptureModuleShootShoot, Activity.RESULT_OK, intent);
                    } else {
                        context = null;
                        handler.onActivityResult(CaptureModuleShootShoot, Activity.RESULT_CANCELED, new Intent());
                    }
                } else if (requestCode == CaptureModuleShootGetContent) {
                    if (resultCode == CBSActivity.RESULT_OK) {
                        Intent intent = new Intent();
                        // The picker's content Uri is forwarded as is; no file is copied into the
                        // cache.
                        intent.setData(data.getData());
                        context = null;
                        handler.onActivityResult(CaptureModuleShootGetContent, Activity.RESULT_OK, intent);
                    } else {
                        context = null;
                        handler.onActivityResult(CaptureModuleShootGetContent, Activity.RESULT_CANCELED, new Intent());
                    }
                } else if (requestCode == CaptureModuleCaptureMulti) {
                    if (resultCode == CBSActivity.RESULT_OK) {
                        context = null;
                        handler.onActivityResult(CaptureModuleCaptureMulti, Activity.RESULT_OK, data);
                    } else {
                        context = null;
                        handler.onActivityResult(CaptureModuleCaptureMulti, Activity.RESULT_CANCELED, new Intent());
                    }
                } else {
                    // Any other request code also ends the current request and reports a cancel.
                    context = null;
                    handler.onActivityResult(CaptureModuleCaptureCapture, Activity.RESULT_CANCELED, new Intent());
                }
            } else {
                context = null;
            }
        }
    }

    /**
     * Shared setup for all image requests. When a request is already active it only logs and
     * returns, without calling the new handler, so that caller gets no result.
     */
    private void _rawCapture(final CBSActivity context, CBSActivityResultHandler handler) {
        if (this.context != null && this.context.get() != null) {
            L.e(TAG, "capturing");
        } else {
            // Stored before the dialog or camera starts, so the result handler and dialog
            // callbacks read the same activity and handler.
            this.context = new WeakReference<CBSActivity>(context);
            this.handler = handler;
            context.addActivityResultHandler(resultHandler);
            // Requires external cache storage; a null directory would throw on getPath.
            File cacheFile = context.getExternalCacheDir();
            File tmpFile;
            tmpFile = new File(cacheFile.getPath() + "/cbscapture/source");
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }
            tmpFile = new File(cacheFile.getPath() + "/cbscapture/crop");
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }
            tmpFile = new File(cacheFile.getPath() + "/cbscapture/result");
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }

            // One millisecond timestamp names all three files, so the source, crop and result of
            // one request pair up, e.g. 1700000000000.jpg in each directory.
            String fileName = String.valueOf(System.currentTimeMillis());
            tmpFile = new File(cacheFile.getPath() + "/cbscapture/source");
            sourceFile = new File(tmpFile.getPath() + "/" + fileName + ".jpg");

            tmpFile = new File(cacheFile.getPath() + "/cbscapture/crop");
            cropFile = new File(tmpFile.getPath() + "/" + fileName + ".jpg");

            tmpFile = new File(cacheFile.getPath() + "/cbscapture/result");
            resultFile = new File(tmpFile.getPath() + "/" + fileName + ".jpg");
            if (cameraOnly) {
                final CBSActivity activity = CaptureModule.this.context.get();
                if (activity != null) {
                    // EXTRA_OUTPUT makes the camera write the full-size image to sourceFile
                    // instead of returning a thumbnail, which the result handler then reads.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra("return-data", false);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sourceFile));
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    activity.startActivityForResult(intent, CaptureModuleCaptureCapture);
                }
            } else {
                // The dialog keeps the request open until an item is chosen or it is cancelled.
                final AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("选择图片来源")
                        .setItems(imageOrigins, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    final CBSActivity activity = CaptureModule.this.context.get();
                                    if (activity != null) {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra("return-data", false);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sourceFile));
                                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                                        activity.startActivityForResult(intent, CaptureModuleCaptureCapture);
                                    }
                                } else if (which == 1) {
                                    final CBSActivity activity = CaptureModule.this.context.get();
                                    if (activity != null) {
                                        // Multi mode launches the gallery with the multi code and
                                        // multiCount; otherwise count 1 with the single code,
                                        // whose result is read from "single_path".
                                        if (multiFlag) {
                                            Intent intent = new Intent(activity, CustomGalleryActivity.class);
                                            intent.putExtra("count", multiCount);
                                            activity.startActivityForResult(intent, CaptureModuleCaptureMulti);
                                        } else {
                                            Intent intent = new Intent(activity, CustomGalleryActivity.class);
                                            intent.putExtra("count", 1);
                                            activity.startActivityForResult(intent, CaptureModuleCaptureGetContent);
                                        }
                                    }
                                }
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            // Dismissing the dialog without a choice ends the request and reports
                            // a cancel with the crop code. Choosing an item does not fire this
                            // listener.
                            @Override public void onCancel(DialogInterface dialog) {
                                CaptureModule.this.context = null;
                                CaptureModule.this.handler.onActivityResult(CaptureModuleCaptureCrop, Activity.RESULT_CANCELED, new Intent());
                            }
                        }).create();
                alertDialog.show();
            }
        }
    }

    /**
     * Video counterpart of _rawCapture, with the same active-request guard. The camera-only flag
     * arrives as a parameter and is not stored in the field.
     */
    private void _rawShoot(final CBSActivity context, boolean cameraOnly, float quality, String toastMessage, CBSActivityResultHandler handler) {
        if (this.context != null && this.context.get() != null) {
            L.e(TAG, "capturing");
        } else {
            this.context = new WeakReference<CBSActivity>(context);
            this.handler = handler;
            this.quality = quality;
            // A null or empty message disables the toast; the static toast is replaced on every
            // accepted call.
            if (toastMessage == null || toastMessage.equals("")) {
                toast = null;
            } else {
                toast = Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            context.addActivityResultHandler(resultHandler);
            File cacheFile = context.getExternalCacheDir();
            File tmpFile;
            // Videos use their own cache directory and a timestamped .mp4 name; no crop or result
            // files are prepared.
            tmpFile = new File(cacheFile.getPath() + "/cbscapture/video");
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }

            String fileName = String.valueOf(System.currentTimeMillis());
            sourceFile = new File(tmpFile.getPath() + "/" + fileName + ".mp4");
            if (cameraOnly) {
                if (toast != null) {
                    // Starts the toast loop just before the camera opens; the result handler stops
                    // it.
                    toastHandler.sendEmptyMessage(0);
                }
                final CBSActivity activity = CaptureModule.this.context.get();
                if (activity != null) {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.putExtra("return-data", false);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sourceFile));
                    // Rounds quality for the camera extra: 0.49 gives 0, 0.5 and 1.0 give 1.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, Math.round(this.quality));
                    activity.startActivityForResult(intent, CaptureModuleShootShoot);
                }
            } else {
                final AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("选择视频来源")
                        .setItems(imageOrigins, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    final CBSActivity activity = CaptureModule.this.context.get();
                                    if (activity != null) {
                                        if (toast != null) {
                                            toastHandler.sendEmptyMessage(0);
                                        }
                                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                        intent.putExtra("return-data", false);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sourceFile));
                                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, Math.round(CaptureModule.this.quality));
                                        activity.startActivityForResult(intent, CaptureModuleShootShoot);
                                    }
                                } else if (which == 1) {
                                    final CBSActivity activity = CaptureModule.this.context.get();
                                    if (activity != null) {
                                        Intent intent = new Intent();
                                        intent.setType("video/*");
                                        intent.putExtra("return-data", false);
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        activity.startActivityForResult(intent, CaptureModuleShootGetContent);
                                    }
                                }
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            // Cancelling the video dialog ends the request the same way as the
                            // image dialog.
                            @Override public void onCancel(DialogInterface dialog) {
                                CaptureModule.this.context = null;
                                CaptureModule.this.handler.onActivityResult(CaptureModuleCaptureCrop, Activity.RESULT_CANCELED, new Intent());
                            }
                        }).create();
                alertDialog.show();
            }
        }
    }

    /**
     * Returns the input Uri when the image already fits maxBorder, a Uri to resultFile holding a
     * downsampled JPEG when it does not, and null when no path resolves or decoding or writing
     * throws. Called only while a request is active, since it reads context.
     */
    private Uri checkFile(Uri uri) {
        Uri dst = uri;

        String path = getRealFilePath(context.get(), uri);

        if (path == null || path.equals("")) {
            dst = null;
        } else {
            try {
                BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
                // Reads only the dimensions, so no pixel memory is allocated. If the file cannot
                // be decoded, outWidth and outHeight are -1, the size test fails and the input Uri
                // is returned unchanged.
                tmpOptions.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(path, tmpOptions);

                int tw = tmpOptions.outWidth;
                int th = tmpOptions.outHeight;

                // Keeps the longer side: for 3000x4000, tw becomes 4000.
                tw = (tw > th) ? tw : th;

                if (tw > this.maxBorder) {
                    // How many times too large the image is, e.g. 4000 / 2048 gives 1.95.
                    float ratio = tw * 1.0f / this.maxBorder;

                    BitmapFactory.Options dstOptions = new BitmapFactory.Options();
                    // The decoder rounds the sample size down to a power of two, so the smallest
                    // power of two not below the ratio is taken. Example: with a longest side of
                    // 4000 and maxBorder 2048, the ratio is 1.95 and the sample size 2, so the
                    // longest side decodes to 2000; a ratio of 3 gives 4.
                    int sampleSize = 1;
                    while (sampleSize < ratio) {
                        sampleSize *= 2;
                    }
                    dstOptions.inSampleSize = sampleSize;

                    // A null decode result makes compress throw, which the catch turns into a null
                    // return.
                    Bitmap dstBitmap = BitmapFactory.decodeFile(path, dstOptions);

                    FileOutputStream fos = new FileOutputStream(resultFile);
                    try {
                        dstBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }

                    dst = Uri.fromFile(resultFile);
                }

            } catch (Exception e) {
                dst = null;
            }
        }

        return dst;
    }

    /**
     * Resolves a Uri to a file path: file URIs and URIs with no scheme use their path, content
     * URIs look up the _data column, and any other scheme yields null.
     */
    private String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // look up the file path in the _data column
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // Closed on every path that opened it, including when no row or column was found.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Each message shows the toast and reposts itself one second later, giving a toast that
     * repeats until the result handler removes message 0. It is static and reads the static toast
     * field.
     */
    private static class ToastHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The loop also stops once toast becomes null, for example after a later shoot call
            // without a message.
            if (toast != null) {
                toast.show();
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    }
}
