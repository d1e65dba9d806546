/*
 * Writes a bitmap as a JPEG named with a millisecond timestamp (and optional prefix) under the
 * given directory, creating that directory first if needed. It returns the file path, or an empty
 * string if the directory or file could not be written.
 */
package com.galviza.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BitmapUtils {

    /**
     * 保存bitmap类型
     */


    public static String saveBitmap2File(Bitmap bitmap, String pictureDirRoot, String prefix){
        File root = new File(pictureDirRoot);
        // The stamp runs from year down to milliseconds in 17 digits, so two calls with the same
        // prefix get distinct names unless they land in the same millisecond.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(Calendar.getInstance().getTime());
        String imagePath = null;
        if (!root.exists()) {
            if (!root.mkdirs()){
                Logger.e("创建目录失败==>" + pictureDirRoot);
                return "";
            }
        }

        if (TextUtils.isEmpty(prefix)){
            // The directory is joined by plain concatenation, so it must end with a separator:
            // "/pics/" with prefix "a" gives "/pics/a_<stamp>.jpg", but "/pics" gives
            // "/picsa_<stamp>.jpg".
            imagePath = pictureDirRoot + timeStamp + ".jpg";
        }else{
            imagePath = pictureDirRoot + prefix + "_" + timeStamp + ".jpg";
        }
        try (FileOutputStream fos = new FileOutputStream(imagePath)){
            try (BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                // Closing the buffered stream first flushes its buffer into the file stream before
                // that stream is closed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return imagePath;
    }
}
