/*
 * Starts the system camera to take a photo into a new file on external storage, and builds
 * temporary image paths. openCamera first probes the camera by opening and releasing it, then
 * checks the SD card. Only after both checks pass does it send an ACTION_IMAGE_CAPTURE intent,
 * with request code CAMERA_CODE and the target file as EXTRA_OUTPUT. The caller must keep the
 * returned Uri, because the camera writes the photo to that file rather than returning it when the
 * CAMERA_CODE result arrives.
 */
package com.ralvovia.sgframelibrary.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.ralvovia.sgframelibrary.R;
import com.ralvovia.sgframelibrary.common.SgCommonUtil;

import java.io.File;

/**
 * 调用系统相机类
 */
public class SgCameraUtils {

    /**
     * 相机请求码
     */
    public static final int CAMERA_CODE = 7788;

    /**
     * 查询设备是否能够开启相机
     */
    private static boolean checkCamera() {
        // Returns false only when Camera.open throws, for example when permission is missing or
        // the camera is busy; the camera is released at once so the capture app can open it.
        boolean isCanUse = true;
        Camera mCamera;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            isCanUse = false;
            mCamera = null;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return isCanUse;
    }

    /**
     * 调用系统相机拍照
     */
    public static Uri openCamera(final Activity activity) {
        // Stays null when the camera probe or the SD card check fails; only the capture path
        // assigns it.
        Uri output = null;
        if (!checkCamera()) {
            // This failure is reported by toast only, and the method returns null.
            SgToastUtils.showToast("启动照相机失败，请检查设备并开放权限");
        } else {
            if (!SgCommonUtil.checkSDcard()) {
                // Without an SD card, a dialog with a single dismiss button is shown and no
                // capture starts.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.camera_hint_title);
                builder.setMessage(R.string.camera_hint_message);
                builder.setPositiveButton(R.string.alert_comment_discuss_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            } else {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                String path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                StringBuilder path_builder = new StringBuilder(path);
                // Photos go under sige/userPhoto on external storage; mkdirs also creates missing
                // parents, and its result is not checked.
                path_builder.append("/sige/userPhoto");
                File dir = new File(path_builder.toString());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                path = Environment
                        .getExternalStorageDirectory().toString();
                File sdfile = new File(path);
                // These logs only report read and write access and do not change the flow.
                Log.v("sdfile", sdfile.canRead() + "canread?");
                Log.v("sdfile", sdfile.canWrite() + "canwrite?");
                long time = System.currentTimeMillis();
                // Names the file by the current milliseconds, so time 1000 gives 1000.jpg; this
                // code only builds the path, and the camera app creates the file.
                File file = new File(dir, time + ".jpg");
                output = Uri.fromFile(file);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                activity.startActivityForResult(intent, CAMERA_CODE);
            }
        }
        return output;
    }

    /**
     * 获取临时图片路径
     */
    public static String getTempFile() {
        String path = Environment
                .getExternalStorageDirectory().getAbsolutePath();

        StringBuilder builder = new StringBuilder(path);
        // Uses sg/temp, a different folder from openCamera's sige/userPhoto.
        builder.append("/sg/temp");
        File dir = new File(builder.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long time = System.currentTimeMillis();
        // Only the path is returned and no file is created; two calls in the same millisecond
        // yield the same path.
        File file = new File(dir, time + ".jpg");
        return file.getAbsolutePath();
    }
}
