// Stand-in for the Aliyun short-video SDK's zip helper (proprietary, not served): unzip a file into a
// folder (optionally reporting each entry name) and zip a file or a folder's contents.
package com.aliyun.downloader.zipprocessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
    private ZipUtils() {
    }

    /** Receives the name of each entry as it is unzipped. */
    public interface UnzipListener {
        void onUnzip(String entryName);
    }

    public static void UnZipFolder(String zipFile, String outDir) throws Exception {
        UnZipFolder(zipFile, outDir, null);
    }

    public static void UnZipFolder(String zipFile, String outDir, UnzipListener listener) throws Exception {
        File out = new File(outDir);
        out.mkdirs();
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                String name = entry.getName();
                File target = new File(out, name);
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    File parent = target.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    try (OutputStream os = new FileOutputStream(target)) {
                        int n;
                        while ((n = zin.read(buf)) != -1) {
                            os.write(buf, 0, n);
                        }
                    }
                }
                if (listener != null) {
                    listener.onUnzip(name);
                }
                zin.closeEntry();
            }
        }
    }

    /** Zips a file, or the contents of a folder (paths relative to it), into zipPath. */
    public static void zip(String srcPath, String zipPath) throws Exception {
        File src = new File(srcPath);
        if (!src.exists()) {
            throw new IOException("not found: " + srcPath);
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            if (src.isDirectory()) {
                addDirectory(zos, src, "");
            } else {
                addFile(zos, src, src.getName());
            }
        }
    }

    /** Zips one file into zipPath, naming the entry by its path relative to baseDir. */
    public static void zipFile(String srcFile, String baseDir, String zipPath) throws Exception {
        File file = new File(srcFile);
        String base = new File(baseDir).getAbsolutePath();
        String abs = file.getAbsolutePath();
        String name = abs.startsWith(base + File.separator) ? abs.substring(base.length() + 1) : file.getName();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            addFile(zos, file, name);
        }
    }

    private static void addDirectory(ZipOutputStream zos, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                zos.putNextEntry(new ZipEntry(name + "/"));
                zos.closeEntry();
                addDirectory(zos, child, name + "/");
            } else {
                addFile(zos, child, name);
            }
        }
    }

    private static void addFile(ZipOutputStream zos, File file, String name) throws IOException {
        zos.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                zos.write(buf, 0, n);
            }
        }
        zos.closeEntry();
    }
}
