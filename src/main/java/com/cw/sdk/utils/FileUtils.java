/*
 * Keeps each entry as one file named after its key under .cwsdk in the external storage root. save
 * and read are synchronized on the class, so within this process a read never overlaps a save.
 * Errors are logged under the CWSDK tag and swallowed: a failed save leaves the entry as it was,
 * and a failed read returns "". DeviceUtils keeps its device id here.
 */
package com.cw.sdk.utils;

import android.os.Environment;

import com.cw.sdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Small text entries kept as files in a folder on external storage (.cwsdk), so that they
 * survive the app. An empty content clears the entry; a missing entry reads as "".
 */
public class FileUtils {

    private static final String TAG = "CWSDK";
    private static final String DIR = ".cwsdk";

    public static File getDir() {
        return new File(Environment.getExternalStorageDirectory(), DIR);
    }

    public static synchronized void save(String content, String name) {
        File file = new File(getDir(), name);
        try {
            if (content == null || content.isEmpty()) {
                if (file.exists() && !file.delete()) Log.e(TAG, "cannot clear " + file);
                return;
            }
            File dir = getDir();
            // mkdirs runs only when the folder is missing; if it cannot be made, nothing is
            // written.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                Log.e(TAG, "cannot create " + dir);
                return;
            }
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "save " + name + " failed: " + e);
        }
    }

    public static synchronized String read(String name) {
        File file = new File(getDir(), name);
        // A missing entry, or a folder with that name, reads as "" without a log line.
        if (!file.isFile()) return "";
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) != -1) buf.write(b, 0, n);
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "read " + name + " failed: " + e);
            return "";
        }
    }
}
