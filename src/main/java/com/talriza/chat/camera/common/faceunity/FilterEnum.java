/*
 * Copies a bundled filter archive out of the app assets, unzips it next to itself, and scans the
 * unpacked folders into a cached list of EffectItem filters sorted by id. checkAndCopyFilter has
 * to run and finish extracting before getFiltersByFilterType can return anything, because the scan
 * reads only the extracted directory. The list is kept in a static field shared by all callers
 * until destroy clears it along with the static selection state. The enum has a single constant
 * that carries a name and an empty path.
 */
package com.talriza.chat.camera.common.faceunity;

import android.text.TextUtils;

import androidx.annotation.Keep;

import effect.EffectItem;

import com.aliyun.downloader.zipprocessor.ZipUtils;
import com.talriza.chat.VshowApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.storage2.AssetCopier;

@Keep
public enum FilterEnum {

    /**
     * 原图
     */
    origin("origin", "");


    /**
     * Static selection state shared by all callers. destroy resets lastFilterId to 0 rather than
     * its initial 1 and leaves lastFilterType unchanged.
     */
    public static final int INDEX_NONE = 1;
    public static int lastFilterId = 1;
    public static float lastFilterPercent = 0.0F;
    public static int curRightId = -1;
    public static int curLeftId = -1;
    public static boolean lastFilterType = false;

    private String filterName;
    private String filterPath;

    FilterEnum(String filterName, String path) {
        this.filterName = filterName;
        this.filterPath = path;
    }

    /**
     * Cached scan result. destroy sets it to null, which forces the next lookup to rescan the
     * disk.
     */
    private static ArrayList<EffectItem> result;

    /**
     * The zip's presence is the only marker: once it exists, extraction is not repeated. If unzip
     * fails, the zip is deleted so the next call copies and extracts it again.
     */
    public static void checkAndCopyFilter() {
        File filterFile = new File(AssetCopier.baseDir + "lannetro/filter5.zip");
        if (filterFile.exists()) {
            return;
        }
        // The file is checked again after copying, because the copy may not produce it; in that
        // case nothing is extracted.
        AssetCopier.copyAssets(VshowApplication.getInstance(), "lannetro/filter5.zip");
        if (filterFile.exists()) {
            try {
                // Extracts next to the zip, e.g. .../lannetro/filter5.zip into .../lannetro/filter5.
                String dstFilePath = filterFile.getAbsolutePath().replace(".zip", "");
                ZipUtils.UnZipFolder(filterFile.getAbsolutePath(), dstFilePath);
            } catch (Exception e) {
                e.printStackTrace();
                filterFile.delete();
            }
        }
    }

    public static void destroy() {
        if (result != null) {
            result.clear();
            result = null;
        }
        lastFilterId = 0;
        lastFilterPercent = 0.0F;
        curRightId = -1;
        curLeftId = -1;
    }

    /**
     * 获取所有滤镜
     */
    public static ArrayList<EffectItem> getFiltersByFilterType(int filterType, float defaultPercent) {
        // A null or empty cache triggers a rescan, so an empty result is retried on every call.
        // The shared list itself is returned, so any change a caller makes to it changes the
        // cache.
        if (result == null || result.isEmpty()) {
            FilterEnum.result = getFiltersByFilterType();
        }
        return result;
    }

    private static ArrayList<EffectItem> getFiltersByFilterType() {
        ArrayList<EffectItem> fiterList = new ArrayList<>();
        File filterDirFile = new File(AssetCopier.baseDir + "lannetro/filter5.zip");
        String dstFilePath = filterDirFile.getAbsolutePath().replace(".zip", "");
        File[] filters1 = new File(dstFilePath).listFiles();
        // If the extracted folder holds exactly one entry, the scan moves into it, so an archive
        // that wraps everything in one top-level folder is still read correctly.
        if (filters1 != null && filters1.length == 1) {
            filters1 = filters1[0].listFiles();
        }
        // This is null when the extracted directory is missing, or when its only entry is a plain
        // file.
        if (filters1 == null) {
            return fiterList;
        }
        // Display names come from a string array resource and are picked by filter id further
        // down.
        String[] resArray = VshowApplication.getInstance().getApplicationContext().getResources().getStringArray(2130903047);
        for (File tmpFile : filters1) {
            // Only subdirectories become filters. If a folder holds several .png or .jpg files,
            // the last one listed wins.
            if (!tmpFile.isFile()) {
                File[] files = tmpFile.listFiles();
                if (files == null || files.length == 0) {
                    continue;
                }
                String resPath = "", cubePath = null, cubeName = "";
                for (File file : files) {
                    if (file.getName().endsWith(".png")) {
                        resPath = file.getAbsolutePath();
                    } else if (file.getName().endsWith(".jpg")) {
                        cubePath = file.getAbsolutePath();
                        cubeName = file.getName();
                    }
                }
                if (TextUtils.isEmpty(cubeName)) {
                    cubeName = "None";
                }
                if (TextUtils.isEmpty(cubePath)) {
                    // A folder without a .jpg is skipped, so the "None" fallback above never
                    // reaches an item.
                    continue;
                }
                StringBuilder fileName = new StringBuilder(cubeName);
                int id = 1;
                // For example, "3_warm_tone.jpg" splits into ["3","warm","tone.jpg"], which gives
                // id 3 and the name "warm_tone.jpg". With "warm_tone.jpg", parsing fails, so id
                // stays 1 and the name is rebuilt unchanged.
                if (fileName.toString().contains("_")) {
                    String[] name = fileName.toString().split("_");
                    int index = 0;
                    try {
                        id = Integer.parseInt(name[0]);
                        index = 1;
                    } catch (Exception e) {
                        id = 1;
                    }
                    int start = index;
                    for (; index < name.length; ++index) {
                        if (index == start) {
                            fileName = new StringBuilder();
                        } else {
                            fileName.append("_");
                        }
                        fileName.append(name[index]);
                    }
                }
                // Everything from the first dot onward is cut off, so "warm_tone.jpg" becomes
                // "warm_tone".
                if (fileName.toString().contains(".")) {
                    fileName = new StringBuilder(fileName.toString().split("\\.")[0]);
                }
                // When the array is not empty, the id chooses the label with a wrap-around. For
                // example, id 3 with 10 labels gives index 2, and id 12 gives index 1. The
                // file-derived name is used only when the array is empty.
                String showName = resArray.length > 0 ? resArray[(id - 1) % resArray.length] : fileName.toString();
                // Each item starts with a default intensity of 0.8.
                EffectItem effectItem = new EffectItem(showName, resPath, cubePath, 2131887705, id, 0.8f);
                fiterList.add(effectItem);
            }
        }
        // The list is sorted by ascending id. Items with the same id keep the order they had from
        // listFiles.
        Collections.sort(fiterList, (o1, o2) -> o1.getId() - o2.getId());
        return fiterList;
    }

    public String filterName() {
        return this.filterName;
    }

    public String filterPath() {
        return this.filterPath;
    }
}
