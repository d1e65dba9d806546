package app.storage2;

import android.content.Context;

import com.talriza.chat.VshowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies bundled assets into the app's files directory.
 */
public class AssetCopier {

    private static Object lock = new Object();
    public static String baseDir;


    public static String[] ratioFolders = new String[]{
            "folder1.1",
            "folder3.4",
            "folder4.3",
            "folder9.16",
            "folder16.9"};


    static {
        // Runs at class load, so baseDir is set before any copy uses it.
        initPaths(VshowApplication.getInstance());
    }

    /**
     * Copy all files in the specified assets directory to the app's files directory
     */
    public static void copyAssets(Context context, String source) {
        // baseDir ends with a separator, so source is appended directly.
        try {
            // Get all the files and subdirectories in the assets directory
            String[] fileList = context.getAssets().list(source);
            // An entry that lists no children is copied as a single file.
            if (fileList.length > 0) {
                File file = new File(baseDir + source);
                if (!file.exists())
                    file.mkdirs();

                // Recursively copy entries that do not exist yet
                for (String fileName : fileList) {
                    // Existing targets are skipped, so files already copied are never overwritten,
                    // even if the asset has changed.
                    if (!new File(baseDir + source + File.separator + fileName).exists()) {
                        copyAssets(context, source + File.separator + fileName);
                    }
                }
            } else {
                // If it is a file, copy it to the target directory
                OutputStream outputStream = null;
                InputStream inputStream = null;
                new StringBuilder().append("copy....").append(baseDir).append(source);
                // A file in an asset folder lands in the same folder under baseDir.
                new File(baseDir + source).getParentFile().mkdirs();
                outputStream = new FileOutputStream(baseDir + source);
                inputStream = context.getAssets().open(source);
                byte[] buffer = new byte[8192];
                int len = inputStream.read(buffer);
                // Stops when read returns 0 or -1.
                while (len > 0) {
                    outputStream.write(buffer, 0, len);
                    len = inputStream.read(buffer);
                }
                outputStream.flush();
                inputStream.close();
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String lannetroDir;

    public static void initPaths(Context mContext) {
        baseDir = mContext.getFilesDir().getAbsolutePath() + File.separator;
        lannetroDir = baseDir + "lannetro" + File.separator;
    }


}
