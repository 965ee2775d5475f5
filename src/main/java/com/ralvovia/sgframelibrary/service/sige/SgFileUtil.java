package com.ralvovia.sgframelibrary.service.sige;

import android.os.Environment;

import java.io.File;

public class SgFileUtil {

    /**
     * Returns the path of &lt;external storage&gt;/sige/name, created if missing.
     */
    public static String getDirectory(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "sige/" + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
