/*
 * Extracts a paster zip into a target directory and records the extracted files of interest on the
 * AfPasterInfo. Each entry's destination is checked against the target directory by checkEntryPath
 * before anything is written.
 */
package app.storage2;

import android.content.Context;

import com.aliyun.common.utils.StorageUtils;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.bean.AfPasterInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks paster packages under the app files directory. baseDir and lannetroDir are set on class
 * load and set again by initPaths.
 */
public class PasterStorage {

    public static String baseDir;
    public static String lannetroDir;

    private static Object lock = new Object();

    static {
        // Runs on first use of the class, so VshowApplication.getInstance() must already return a
        // context by then.
        PasterStorage.initPaths(VshowApplication.getInstance());
    }

    public static String[] folderRatios = {"folder1.1",
            "folder3.4",
            "folder4.3",
            "folder9.16",
            "folder16.9"};

    /**
     * Entries are handled in zip order. Entries that resolve outside unzipPath are skipped without
     * failing the whole extraction. A later matching .mp3 or .txt entry overwrites the path
     * recorded from an earlier one. I/O errors propagate to the caller after both streams are
     * closed.
     */
    public static void unzip(AfPasterInfo pasterInfo, String zipPath, String unzipPath, List<String> bundlePathList) throws Exception {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipPath));
        try {
        ZipEntry zipEntry;
        String szName;
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            File zipFile;
            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);

                // Directory entry names end with a slash, which is trimmed first. For example,
                // "stickers/" becomes unzipPath/stickers.
                zipFile = new File(unzipPath + File.separator + szName);
                try {
                    checkEntryPath(zipFile, unzipPath);
                } catch (Exception e) {
                    continue;
                }
                zipFile.mkdirs();
            } else {
                zipFile = new File(unzipPath, szName);
                try {
                    checkEntryPath(zipFile, unzipPath);
                } catch (Exception e) {
                    continue;
                }
                // A file entry can come before its directory entry, or the zip may have no
                // directory entries at all, so parents are created here.
                if (!zipFile.getParentFile().exists()) {
                    zipFile.getParentFile().mkdirs();
                }
                // If the file already exists, createNewFile returns false. The FileOutputStream
                // then truncates the file, so the entry overwrites it.
                zipFile.createNewFile();
                //获取文件的输出流
                FileOutputStream out = new FileOutputStream(zipFile);
                try {
                int len = -1;
                // ZipInputStream.read returns -1 at the end of the current entry, not the whole
                // archive. This loop therefore copies exactly one entry in chunks of up to 1024
                // bytes.
                byte[] buffer = new byte[1024];
                //读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    out.flush();
                }

                // The suffix check has no dot, so any name ending in the letters "mp3" matches.
                if (szName.endsWith("mp3")) {
                    pasterInfo.musicPath = zipFile.getAbsolutePath();
                }

                if (szName.endsWith(".bundle")) {
                    bundlePathList.add(zipFile.getAbsolutePath());
                    // progress is reset to 0 every time a bundle is extracted.
                    pasterInfo.progress = 0;
                }
                if (szName.endsWith(".txt")) {
                    pasterInfo.configpath = zipFile.getAbsolutePath();
                }
                } finally {
                    out.close();
                }
            }
        }
        } finally {
            inZip.close();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. For example, with base /files/p, an entry
     * "../x" becomes /files/x, which neither equals /files/p nor starts with "/files/p/", so this
     * throws. The separator is appended so that a sibling such as /files/p2 is also rejected.
     */
    public static void checkEntryPath(File file, String baseDir) throws Exception {
        String canonicalBaseDir = new File(baseDir).getCanonicalPath();
        String canonicalDestinationPath = file.getCanonicalPath();
        //check this path, in case of zip path traversal vulnerability issue
        if (!canonicalDestinationPath.equals(canonicalBaseDir)
                && !canonicalDestinationPath.startsWith(canonicalBaseDir + File.separator)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalDestinationPath));
        }
    }

    public static void initPaths(Context context) {
        // baseDir ends with a separator so names can be appended directly. lannetroDir is baseDir +
        // "lannetro/".
        baseDir = com.aliyun.common.utils.StorageUtils.getFilesDirectory(context).getAbsolutePath() + File.separator;
        lannetroDir = baseDir + "lannetro" + File.separator;
    }
}
