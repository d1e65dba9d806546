/*
 * Sums the lengths of all files under a directory, recursing into subdirectories.
 */
package cache;

import java.io.File;

public class DirectorySize {

    public static long computeSize(File dir) throws Exception {
        long size = 0;
        try {
            // listFiles gives null for a plain file or an unreadable directory. The resulting
            // exception is caught and printed, so that level adds 0 instead of failing the whole
            // sum.
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    size += computeSize(file);
                } else {
                    size += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
