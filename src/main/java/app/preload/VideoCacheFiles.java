/*
 * Maps video URLs to cache files named by UseOkHttp.getStringMD5 of the URL string, inside a
 * lannetroVideo folder under the app's external files directory or, when that is unavailable, its
 * internal cache directory. The folder path is computed on first use and kept in a static field
 * for later calls.
 */
package app.preload;

import android.text.TextUtils;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.net.UseOkHttp;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class VideoCacheFiles {
    private static String cacheDir;

    public static void createFileWithParents(File file) {
        try {
            File parentFile = file.getParentFile();
            // mkdir creates only the direct parent; an IOException from createNewFile is printed
            // and the method returns normally.
            if (parentFile.exists() == false) {
                parentFile.mkdir();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static File getCacheFile(DataSpec params) {
        // The name comes from the full URI string, so the same video under another URL gets a
        // separate file.
        String name = getUrlHash(params.uri.toString());
        return new File(getCacheDir2() + File.separator + name);
    }

    public static File getCacheFileForUrl(String url) {
        String name = getUrlHash(url);
        return new File(getCacheDir2() + File.separator + name);
    }

    public static String getCacheDir2() {
        // getExternalFilesDir returns null when external storage is unavailable, which is why the
        // internal cache directory is the fallback.
        if (TextUtils.isEmpty(cacheDir)) {
            File dir = VshowApplication.getInstance().getExternalFilesDir(null);
            if (dir == null) {
                dir = VshowApplication.getInstance().getCacheDir();
            }
            Objects.requireNonNull(dir);
            cacheDir = dir.getAbsolutePath() + File.separator
                    + "lannetroVideo";
        }
        return cacheDir;
    }

    public static String getUrlHash(String url) {
        return UseOkHttp.getStringMD5(url);
    }
}
