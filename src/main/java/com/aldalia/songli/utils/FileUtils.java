/*
 * Builds the app's storage folders and creates them when needed. getRootDirectory picks a
 * "Present" folder on external storage when it is mounted, or under the system root otherwise. The
 * picture and picture-cache paths are built on top of that root, and each getter creates its
 * folder if missing and returns a path ending in a slash.
 */
package com.aldalia.songli.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    private Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    public FileUtils() {

    }

    /**
     * @Description:获得本地根目录
     * @Return:String
     */
    public static String getRootDirectory() {
        String rootPath = null;
        // 首先是判断是否有SD卡
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // The trailing slash lets callers append sub-folder names directly, as getPicDirectory
            // does with "Image/".
            rootPath = Environment.getExternalStorageDirectory().getPath()
                    + "/Present/";
        } else {

            rootPath = Environment.getRootDirectory().getPath()
                    + "/Present/";
        }
        File file = new File(rootPath);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return rootPath;
    }


    public static String getPicDirectory() {

        String rootPath = getRootDirectory();
        String picPath = rootPath + "Image/";
        File file = new File(picPath);
        if (!file.isDirectory()) {
            // mkdir creates only the last level; that is enough here because getRootDirectory has
            // just created the Present folder.
            file.mkdir();
        }
        return picPath;
    }

    public static String getPicCacheDirectory() {

        String rootPath = getRootDirectory();
        String picPath = rootPath + "/image_loader/Cache/";
        File file = new File(picPath);
        if (!file.isDirectory()) {
            // 父目录 image_loader 可能尚不存在
            file.mkdirs();
        }
        return picPath;
    }
}
