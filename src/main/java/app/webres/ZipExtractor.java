package app.webres;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZipExtractor {
    /**
     * Extracts all entries under destDirPath. An IOException is logged, not thrown. Other
     * exceptions propagate after the streams are closed.
     */
    public static void unzip(String zipFilePath, String destDirPath) throws Exception {

        File outputFile = null;

        ZipFile zipFile = null;

        InputStream in = null;

        FileOutputStream out = null;

        BufferedOutputStream bos = null;

        try {
            // Entry names are decoded as GBK.
            zipFile = new ZipFile(zipFilePath, "GBK");

            // The canonical base path resolves ".." and symlinks, so each entry can be checked
            // with a plain prefix comparison.
            String basePath = new File(destDirPath + File.separator).getCanonicalPath();

            Enumeration<ZipEntry> entries = zipFile.getEntries();

            while (entries.hasMoreElements()) {
                byte[] buf1 = new byte[1024];
                ZipEntry zipEnt = entries.nextElement();
                String zipEntName = zipEnt.getName();

                // Only '/' is treated as a separator in entry names.
                boolean existPath = zipEntName.lastIndexOf("/") != -1;

                String zipEntPath = destDirPath + File.separator + zipEntName;

                // Entries that resolve outside the destination, such as "../x", are skipped
                // without notice.
                if (!isInside(basePath, new File(zipEntPath))) {
                    continue;
                }

                //添加目录
                if (zipEnt.isDirectory()) {
                    new File(zipEntPath).mkdirs();
                } else {// 否则就是文件上，就构建文件

                    // 判断该文件的文件夹是否存在
                    outputFile = new File(zipEntPath);
                    // Parent folders are created from the last '/', which covers entries whose
                    // directory entry is absent or comes later.
                    if (!outputFile.exists() && existPath) {
                        String folderPath = zipEntPath.substring(0, zipEntPath.lastIndexOf("/"));
                        new File(folderPath).mkdirs();
                    }
                    // An existing file is overwritten, because FileOutputStream truncates it.
                    outputFile.createNewFile();

                    in = zipFile.getInputStream(zipEnt);
                    out = new FileOutputStream(outputFile);

                    bos = new BufferedOutputStream(out, 1024);
                    int readLen = 0;
                    // 读入流，保存到buf1ffer
                    while ((readLen = in.read(buf1)) > -1) {
                        bos.write(buf1, 0, readLen);
                    }
                    bos.flush();
                    bos.close();

                    out.close();
                    in.close();
                }
            }
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes whatever is still open, including the streams of an entry that failed partway
            // through.
            try {
                if (bos != null) {
                    bos.close();
                }
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isInside(String basePath, File file) throws IOException {
        String path = file.getCanonicalPath();
        // The separator is appended so that a base of /data/app does not match /data/app2.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }
}
