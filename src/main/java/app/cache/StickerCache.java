/*
 * Downloads sticker archives, checks each against its MD5 and unpacks it into its own folder under
 * the external cache directory. Each folder is TextSticker/Sticker_<md5>/ and holds the downloaded
 * archive, under the fixed name from getStickerFileName, next to the unpacked entries;
 * ImageFileCache leaves that name out of its listings. downloadSticker clears the folder and
 * downloads. Then, on a background executor, it copies the archive into place, verifies its hash
 * and calls unzip, reporting through StickerDownloadListener. isStickerDownloaded and
 * getStickerCacheSize read the same folder layout.
 */
package app.cache;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.galviza.lannetro.media.utils.FileUtil;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.edit.bean.RearSticker;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager;
import com.talriza.chat.net.UseOkHttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.util2.FileUtils2;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;
import executor.AppExecutors;

public class StickerCache {

    private static volatile StickerCache instance;

    public static String getStickerFileName(){
        return FILE_NAME;
    }

    private static final String FILE_NAME = "file";
    /**
     * Static and set either by the constructor or lazily by the static path helpers, so those
     * helpers work before getInstance is ever called.
     */
    private static String cacheDir ;

    private StickerCache() {
        cacheDir = VshowApplication.getInstance().getExternalCacheDir().getAbsolutePath()
                + File.separator + "TextSticker" + File.separator;
    }

    /**
     * Compares canonical paths, which resolve any ".." parts, and throws when the entry would land
     * outside unzipPath; with unzipPath /c/s, entry ../x resolves to /c/x and is rejected.
     */
    private void checkZipPath(File file, String unzipPath) throws Exception {

        String canonicalUnzipPath = new File(unzipPath).getCanonicalPath();
        String canonicalDestPath = file.getCanonicalPath();

        if (!canonicalDestPath.startsWith(canonicalUnzipPath)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalDestPath));
        }
    }

    public static StickerCache getInstance() {
        if (instance == null) {
            synchronized (StickerCache.class) {
                if (instance == null) {
                    instance = new StickerCache();
                }
            }
        }
        return instance;
    }

    /**
     * For md5 abc this gives <cache>/TextSticker/Sticker_abc/ with a trailing separator, so
     * callers append file names directly.
     */
    public static String getStickerDir(String md5){
        if (cacheDir == null){
            cacheDir = VshowApplication.getInstance().getExternalCacheDir().getAbsolutePath()
                    + File.separator + "TextSticker" + File.separator;
        }
        return cacheDir + "Sticker_" + md5 + File.separator;
    }

    public String getCacheDir(){
        return cacheDir;
    }


    /**
     * The same folder as getStickerDir, with the archive name appended.
     */
    public static String getStickerFilePath(String md5){
        if (cacheDir == null){
            cacheDir = VshowApplication.getInstance().getExternalCacheDir().getAbsolutePath()
                    + File.separator + "TextSticker" + File.separator;
        }
        return cacheDir + "Sticker_"+md5+File.separator + FILE_NAME;
    }


    /**
     * Called on the executor thread from downloadSticker, so the listener is called on that thread
     * too.
     */
    private void unzipCallback(String targetPath,String dirPath,StickerDownloadListener downloadListener){
        if (unzip(targetPath, dirPath)) {
            downloadListener.onSuccess(dirPath);
        }else {
            downloadListener.onFailure();
        }
    }

    public void downloadSticker(RearSticker sticker,StickerDownloadListener downloadListener){
        String md5 = sticker.getResourceMd5();
        String fileDirPath = StickerCache.getStickerDir(md5);
        File file = new File(fileDirPath);
        // Clearing the folder first removes the archive and entries left by any earlier attempt.
        if(file.exists()){
            FileUtil.deleteDir(file);
        }
        file.mkdirs();
        FileDownloadManager.getInstance().download(sticker.getResourceAddress(), new com.talriza.chat.data.DownloadListener() {
            @Override
            public void onErrorCode(int statusCode) {
                if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance()))
                    ToastUtils2.getInstance().show(VshowApplication.getInstance(),R.string.download_failed_retrying);
                downloadListener.onFailure();
            }

            @Override
            public void onComplete(File file) {
                // Without an expected MD5 the archive cannot be verified, so the download counts
                // as failed.
                if (!TextUtils.isEmpty(md5)){
                    // Copying, hashing and unzipping run on a background executor, so onSuccess
                    // and onFailure are called from that thread.
                    AppExecutors.getInstance().getDefaultExecutor().execute(() -> {
                        String mTargetPath = StickerCache.getStickerDir(md5) + StickerCache.getStickerFileName();
                        File mFile = new File(mTargetPath);
                        try {
                            if (mFile.exists()){
                                mFile.delete();
                            }else{
                                mFile.createNewFile();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If the copy succeeds, the downloaded temporary file is removed; if it
                        // fails, the downloaded file is hashed and unpacked where it lies.
                        boolean copyCompleted = FileUtils2.copyFileTo(file, mTargetPath);
                        if (copyCompleted){
                            FileUtils2.deleteFileQuietly(file);
                        }else{
                            mTargetPath = file.getAbsolutePath();
                        }
                        String fileMD5 = UseOkHttp.getFileMD5(new File(mTargetPath));
                        // On a hash mismatch the checked archive is deleted, so
                        // isStickerDownloaded will not report it as present.
                        if (fileMD5!=null&& fileMD5.equals(md5)){
                            unzipCallback(mTargetPath,StickerCache.getStickerDir(md5),downloadListener);
                        }else{
                            FileUtils2.deleteFileByPath(mTargetPath);
                            downloadListener.onFailure();
                        }
                    });
                }else{
                    downloadListener.onFailure();
                }
            }

            @Override
            public void onProgress(long total, long current, long progress) {
                // Only the current value is passed on; total and progress are dropped.
                downloadListener.onProgress(current);
            }

            @Override
            public void onTaskStart(AsyncTask task) {
                downloadListener.onStart();
            }
        });
    }

    /**
     * Returns null for a null sticker, an empty MD5, or a folder whose computed size is zero or
     * less; otherwise it returns the size in bytes.
     */
    public Long getStickerCacheSize(RearSticker rearSticker){
        if (rearSticker == null) return null;
        String resourceMd5 = rearSticker.getResourceMd5();
        if (TextUtils.isEmpty(resourceMd5)) return null;
        String dirPath = getStickerDir(resourceMd5);
        if (TextUtils.isEmpty(dirPath)) return null;
        File directory = new File(dirPath);
        long size = VsSpaceManager.Companion.getInstance().computeSize(directory,null,null);
        if (size > 0){
            return size;
        }
        return null;
    }

    /**
     * sticker是否已下载完成
     * @return true下载完成
     */
    public boolean isStickerDownloaded(RearSticker sticker) {
        // Only the archive is checked, not the unpacked entries; it counts as downloaded when its
        // MD5 equals the sticker's resource MD5.
        File file = new File(getStickerDir(sticker.getResourceMd5()) + StickerCache.getStickerFileName());
        if (!file.exists()) {
            return false;
        }
        String localMD5 = UseOkHttp.getFileMD5(file);
        return TextUtils.equals(sticker.getResourceMd5(), localMD5);
    }

    /**
     * Unpacks the archive at fileName into folder filePath. Returns true when every entry was read
     * without an exception; entries that checkZipPath rejects are skipped and do not make the
     * result false.
     */
    public boolean unzip(String fileName, String filePath) {
        ZipInputStream inZip = null;
        try {
            // Entry names are decoded as GBK, not as UTF-8, the default for ZipInputStream.
            Charset gbk = Charset.forName("GBK");
            FileInputStream fileInputStream = new FileInputStream(fileName);
            inZip = new ZipInputStream(fileInputStream,gbk);
            ZipEntry zipEntry;
            String name;

            while ((zipEntry = inZip.getNextEntry()) != null) {
                name = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // Directory entry names end in '/', which is removed before the folder path is
                    // built.
                    name = name.substring(0, name.length() - 1);
                    File folder = new File(filePath + File.separator + name);
                    // entries escaping the target directory are skipped
                    try {
                        checkZipPath(folder, filePath);
                    } catch (Exception e) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(filePath, name);
                    try {
                        checkZipPath(file, filePath);
                    } catch (Exception e) {
                        continue;
                    }
                    // Parents are created here because a file entry may come before its directory
                    // entry, or have none.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        // inZip.read returns only the current entry's bytes, up to 1024 at a time,
                        // and returns -1 at that entry's end.
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1) {
                            // 从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
            inZip.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
