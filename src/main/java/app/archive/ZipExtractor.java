package app.archive;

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
     * An IOException is printed and swallowed here, not rethrown. Other exceptions propagate after
     * the finally block closes the streams.
     */
    public static void extractZip(String zipPath, String descDir) throws Exception {
        InputStream is = null;
        ZipFile zipFile = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            // Entry names are decoded as GBK.
            zipFile = new ZipFile(zipPath, "GBK");
            Enumeration entryEnum = zipFile.getEntries();
            // The canonical root is computed once and compared against each entry's canonical
            // path.
            String rootPath = new File(descDir + File.separator).getCanonicalPath();
            while (entryEnum.hasMoreElements()) {
                byte[] buf = new byte[1024];
                ZipEntry zipEntry = (ZipEntry) entryEnum.nextElement();
                String entryName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    File folder = new File(descDir + File.separator + entryName);
                    // skip entries that would end up outside the target directory
                    if (!isInsideDir(folder, rootPath)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    String outPutFilePath = descDir + File.separator + entryName;
                    File file = new File(outPutFilePath);
                    // skip entries that would end up outside the target directory
                    if (!isInsideDir(file, rootPath)) {
                        continue;
                    }
                    // Parent directories are created from the text before the last '/' in the full
                    // output path.
                    if (!file.exists() && entryName.lastIndexOf("/") != -1) {
                        String parentDir = outPutFilePath.substring(0, outPutFilePath.lastIndexOf("/"));
                        File fd = new File(parentDir);
                        fd.mkdirs();
                    }
                    file.createNewFile();
                    is = zipFile.getInputStream(zipEntry);
                    fos = new FileOutputStream(file);
                    bos = new BufferedOutputStream(fos, 1024);
                    int readLen = 0;
                    while ((readLen = is.read(buf)) > -1) {
                        bos.write(buf, 0, readLen);
                    }
                    // The streams are closed per entry because the same variables are reused for
                    // the next entry.
                    bos.flush();
                    bos.close();
                    fos.close();
                    is.close();
                }
            }
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This closes whatever an entry that failed mid-copy left open.
            try {
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // true when the target resolves to the root directory or somewhere below it
    private static boolean isInsideDir(File target, String rootPath) throws IOException {
        String path = target.getCanonicalPath();
        // The trailing separator stops a sibling such as "/out/dir2" from matching the root
        // "/out/dir".
        String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        // An entry that resolves to the root itself also counts as inside.
        return path.equals(rootPath) || path.startsWith(prefix);
    }
}
