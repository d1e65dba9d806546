/*
 * Acts as a FilenameFilter for directory listings and decides each entry by one of three rules
 * picked by the constructor. Mode 0 tests the name against a pattern. Mode 1 tests the full path
 * against a path list, and also checks a directory against entries below it. Mode 2 tests the name
 * without its extension against a name list. In every mode the test result is compared with
 * expectMatch, so true accepts matching entries and false accepts the rest; a null or empty list
 * in modes 1 and 2 accepts everything when expectMatch is false and nothing when it is true.
 */
package com.talriza.chat.utils;

import com.talriza.chat.base.log.LogUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeleteFileNameFilter implements FilenameFilter {
    private String pattern;
    private boolean useContains;
    private List<String> fileNames;
    /**
     * 0 is pattern, 1 is path list, 2 is name list; only the constructors set it.
     */
    private int mode;
    private boolean expectMatch;
    private CopyOnWriteArrayList<String> excludedPaths;

    /**
     * in filter file name
     *
     * @param useContains, true means filenames containing the pattern,
     *                     false means filenames ending with the pattern
     * @param expectMatch, true means the filter content will be deleted,
     *                     false means the filter content will be reserved.
     */
    public DeleteFileNameFilter(boolean useContains, boolean expectMatch, String pattern) {
        this.useContains = useContains;
        this.pattern = pattern;
        this.expectMatch = expectMatch;
        this.mode = 0;
    }

    /**
     * file and folder path filter
     */
    public DeleteFileNameFilter(boolean expectMatch, CopyOnWriteArrayList<String> fileNames) {
        this.excludedPaths = fileNames;
        this.expectMatch = expectMatch;
        this.mode = 1;
    }

    /**
     * FilterFileName
     *
     * @param expectMatch, true means the filter content will be deleted,false means the filter content will be reserved.
     */
    public DeleteFileNameFilter(boolean useContains, boolean expectMatch, List<String> excludeFiles) {
        this.fileNames = excludeFiles;
        this.useContains = useContains;
        this.expectMatch = expectMatch;
        this.mode = 2;
    }


    @Override
    public boolean accept(File dir, String filename) {

        LogUtils.infoWithTag("DeleteFileNameFilter", "snubee  accept File: " + dir.getAbsolutePath() + "  filename: " + filename);

        boolean isAccepted = false;

        if (mode == 0) {
            if (useContains) {
                isAccepted = expectMatch == filename.contains(pattern);
            } else {
                isAccepted = expectMatch == filename.endsWith(pattern);
            }
            return isAccepted;
        } else {

            if (mode == 1) {
                if (excludedPaths == null || excludedPaths.isEmpty()) {
                    return expectMatch ? false : true;
                }

                // Joins dir and name with '/', so dir /data/logs and name a.txt give
                // /data/logs/a.txt, which must equal a stored entry exactly.
                String varFileName = String.format("%s/%s", dir.getAbsolutePath(), filename);

                LogUtils.infoWithTag("DeleteFileNameFilter", "isAcceptFilter " + expectMatch);
                LogUtils.infoWithTag("DeleteFileNameFilter", "snubee 文件 " + varFileName);

                // An entry counts as listed if its exact path is in the list or, for a directory,
                // if any listed path lies inside it.
                boolean needReserve = excludedPaths.contains(varFileName) || hasExcludedParent(varFileName);
                isAccepted = expectMatch == needReserve;

            } else {

                if (fileNames == null || fileNames.isEmpty()) {
                    return expectMatch ? false : true;
                }

                String varFileName = filename;

                // Cuts at the first dot, so "a.b.txt" is compared as "a", and a name starting with
                // a dot becomes "".
                if (filename.contains(".")) {
                    varFileName = varFileName.substring(0, varFileName.indexOf("."));
                }
                LogUtils.infoWithTag("DeleteFileNameFilter", "snubee FILTER_FILE_FILENAME varFileName  " + varFileName);
                isAccepted = expectMatch == fileNames.contains(varFileName);
            }
        }


        return isAccepted;
    }

    /**
     * 判断目录下是否有选中的路径
     */
    private boolean hasExcludedParent(String varFileName) {

        boolean isChild = false;

        // Only paths that are directories on disk qualify, and the filesystem is checked on every
        // call.
        if (new File(varFileName).isDirectory()) {
            for (String s : excludedPaths) {
                if (s == null) {
                    continue;
                }
                // A prefix test on the full path followed by '/'.
                isChild = s.startsWith(varFileName + "/");
                // The trailing slash makes /data/x match /data/x/a.log but not /data/xy; the loop
                // stops at the first hit.
                if (isChild) {
                    LogUtils.infoWithTag("DeleteFileNameFilter", "parent contain : " + varFileName + " s : " + s);
                    return isChild;
                }

            }
        }
        return isChild;
    }
}
