// Stand-in for the AndBase framework's file helper (outside code that can't be had): only the image folder the app asks for.
package com.ab.util;

import android.os.Environment;

import java.io.File;

/**
 * File locations on external storage.
 */
public class AbFileUtil {

    /** Folder for downloaded (and taken) images, below the external storage root. */
    private static final String IMAGE_DOWN_DIR = "download" + File.separator + "images";

    /**
     * The folder for downloaded images on external storage, created when missing. Returns null
     * when no external storage is mounted or the folder can't be made.
     */
    public static String getDefaultImageDownPathDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            return null;
        }
        File dir = new File(root, IMAGE_DOWN_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}
