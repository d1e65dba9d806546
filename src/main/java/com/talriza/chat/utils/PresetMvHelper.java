/*
 * Makes a bundled MV template and two recorder-router entries usable without a download.
 * copyPresetMvAssets copies the video/presetMv5 assets under AssetCopier.baseDir once, unzips the
 * MV archive beside itself and stores a success flag in AccountManager. getPresetMvDetail builds
 * an MvDetailInfo from JSON saved by savePresetMv, or from built-in JSON, and points its image,
 * material and res paths at those local copies. It also copies the UI sources json and the res
 * folder into MvFileManager's locations. The other methods return fixed ids and asset or file
 * paths.
 */
package com.talriza.chat.utils;

import android.text.TextUtils;

import com.aliyun.common.utils.FileUtils;
import com.aliyun.common.utils.MD5Util;
import com.aliyun.downloader.zipprocessor.ZipUtils;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.mvcut.MvFileManager;
import com.talriza.chat.camera.router.bean.RecorderRouterInfo;
import com.talriza.chat.data.bean.MvDetailInfo;

import app.storage2.AssetCopier;
import json.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析预置MV和预置router Mv相关方法/常量
 *
 */
public class PresetMvHelper {
    /**
     * Lives inside the copied asset folder; getUnzipDirectory maps it to the sibling folder
     * "preset_mv_4".
     */
    private static final String PRESET_MV_ZIP = "preset_mv_4.zip";
    private static final String PRESET_IMG_NAME = "preset_img_4.jpg";
    private static final String PRESET_ROUTER_AFTER_IMG_NAME = "preset_router_after.png";
    /**
     * AccountManager flag that is set once copy and unzip both succeed; renaming the key makes
     * every install redo the copy once.
     */
    private static final String PRESET_MV_COPY_RESULT = "preset_mv_copy_result6";
    /**
     * AccountManager key for the JSON written by savePresetMv, which getPresetMvDetail prefers
     * over its built-in JSON.
     */
    private static final String PRESET_MV_RES = "presetMvRes";
    /**
     * 预置资源存放路径
     */
    public static final String PRESET_ASSET_DIR = "video/presetMv5"+ File.separator;

    /**
     * 获取预置mv的id
     *
     * @return 预置mv的id
     */
    /** The MV a deep link without an mvId opens: the preset one. */
    public static String getDefaultMvId() {
        return getPresetMvId();
    }

    /**
     * Same id as the mv_id in getPresetMvDetail's built-in JSON, and also returned by
     * getPresetModeTypeId.
     */
    public static String getPresetMvId() {
        return "16306063-f5f9-459b-82ff-4012038c2d47";
    }

    /**
     * 获取预置图片在android的assets下的相对路径
     *
     * @return 预置图片在android的assets下的相对路径
     */
    public static String getPresetImageAssetPath() {
        // Points at the .jpg inside the APK assets, while getPresetImageUrl points at the copied
        // .webp on disk.
        return "/android_asset/video/presetMv5/preset_img_4.jpg";
    }

    /**
     * 获取路由预置图片在android的assets下的相对路径
     *
     * @return 路由预置图片在android的assets下的相对路径
     */
    public static String getPresetRouterBeforeImage() {
        return "/android_asset/video/presetMv5/preset_router_before.png";
    }

    /**
     * 获取路由预置图片在android的assets下的相对路径
     *
     * @return 路由预置图片在android的assets下的相对路径
     */
    public static String getPresetRouterAfterImage() {
        return "/android_asset/video/presetMv5/preset_router_after.png";
    }

    /**
     * 获取可以读取的图片路径
     *
     * @return 可以读取的图片路径
     */
    public static String getPresetImageUrl() {
        // The file exists only after copyPresetMvAssets has copied the assets.
        return "file://" + AssetCopier.baseDir + PRESET_ASSET_DIR + "preset_img_4.webp";
    }

    /**
     * 获取可以读取的路由图片路径
     *
     * @return 可以读取的图片路径
     */
    public static String getPresetRouterAfterUrl() {
        return "file://" + AssetCopier.baseDir + PRESET_ASSET_DIR + PRESET_ROUTER_AFTER_IMG_NAME;
    }

    /**
     * 获取预置模板id
     *
     * @return 预置模板id
     */
    public static String getPresetModeId() {
        return "f493741f-009a-412a-8097-e163e427676a";
    }

    /**
     * 获取路由预置模板id
     *
     * @return 预置模板id
     */
    public static String getPresetRecordModeId() {
        return "f6bdd68e-104d-4dc0-80bf-9814d882d70f";
    }

    /**
     * 获取预置模板类型id
     *
     * @return 预置模板类型id
     */
    public static String getPresetModeTypeId() {
        return getPresetMvId();
    }

    /**
     * 获取解压后的路径
     *
     * @param zipFile zip文件
     * @return 解压后的路径
     */
    private static String getUnzipDirectory(File zipFile) {
        // Keeps the name up to its first dot: parent/preset_mv_4.zip becomes parent/preset_mv_4,
        // and a.b.zip would become parent/a.
        return zipFile.getParentFile() + File.separator + zipFile.getName().split("\\.")[0];
    }

    /**
     * 获取UI组件的json存放路径
     *
     * @return UI组件的json存放路径
     */
    private static String getPresetMvSourcesPath() {
        // The json sits in the copied asset folder itself, not in the unzipped folder.
        return AssetCopier.baseDir + PRESET_ASSET_DIR + "MVSources.json";
    }


    /**
     * 拷贝预置Mv
     *
     * @return 解压后的路径
     */
    public static String copyPresetMvAssets() {
        // With the flag set, the unzip path is recomputed without touching the disk. Otherwise the
        // assets are copied and unzipped, and the flag is stored only when the unzip succeeds, so
        // a failed attempt returns null and is retried on the next call.
        boolean result = AccountManager.getInstance().getBoolean(PRESET_MV_COPY_RESULT, false);
        if (result) {
            return getUnzipDirectory(getPresetMvZipFile());
        } else {
            AssetCopier.copyAssets(VshowApplication.getInstance(), "video/presetMv5");
            String unzipDir = unzipPresetMv(getPresetMvZipFile());
            if (unzipDir != null) {
                AccountManager.getInstance().putBoolean(PRESET_MV_COPY_RESULT, true);
            }
            return unzipDir;
        }
    }


    /**
     * 获取预置Mv详情，
     *
     * @return MvDetailInfo mv详情
     */
    public static MvDetailInfo getPresetMvDetail() {
        // JSON stored by savePresetMv wins; the built-in JSON is used until one is saved.
        String preMvDetailStr = AccountManager.getInstance().getString(PRESET_MV_RES, "");
        if (TextUtils.isEmpty(preMvDetailStr)) {
            preMvDetailStr = "{\n" +
                    "    \"activity_id\": \"8d698d6a099f43189093a956c1a0c079acid\",\n" +
                    "    \"activity_title\": \"MV_ILoveYou\",\n" +
                    "    \"android_image_url\": \"http://cdn.example/PIC/d4311939-1cb3-47a4-a0c0-31142bbb6fbe.webp\",\n" +
                    "    \"created_time\": 1623919927460,\n" +
                    "    \"frame_num\": 1,\n" +
                    "    \"ios_image_url\": \"http://cdn.example/PIC/00626b7f-2d4b-458d-a5f2-676fdaf1bc04.png\",\n" +
                    "    \"is_apply_upload\": 1,\n" +
                    "    \"material_url\": \"http://cdn.example/V/38e37024-4020-40aa-87f9-4f78ee5fa1f7.zip\",\n" +
                    "    \"max_picture_num\": 8,\n" +
                    "    \"md5\": \"2061c2eca36bc1a5eef0cfef9ed62a33\",\n" +
                    "    \"min_android_version\": \"3.4.0\",\n" +
                    "    \"min_ios_version\": \"3.3.0\",\n" +
                    "    \"min_picture_num\": 1,\n" +
                    "    \"music_id\": \"\",\n" +
                    "    \"music_picture_url\": \"\",\n" +
                    "    \"music_title\": \"\",\n" +
                    "    \"mv_id\": \"16306063-f5f9-459b-82ff-4012038c2d47\",\n" +
                    "    \"picture_url\": \"http://cdn.example/PIC/2e317433-4bca-43b8-89bb-987d2ed311e4.jpg\",\n" +
                    "    \"platform\": 1,\n" +
                    "    \"position\": 411,\n" +
                    "    \"tip_type\": \"HOT\",\n" +
                    "    \"title\": \"I Love You\",\n" +
                    "    \"type\": 5,\n" +
                    "    \"upload_ranking\": 49,\n" +
                    "    \"video_url\": \"http://cdn.example/PIC/6d2201b5-80fe-439b-b7b5-ca63e5fa29ca.mp4\"\n" +
                    "  }";
        }
        MvDetailInfo mvDetailInfo = (MvDetailInfo) JsonUtils.fromJson(preMvDetailStr, MvDetailInfo.class);
        // When JsonUtils.fromJson yields null, the method returns before copying anything.
        if (mvDetailInfo == null)
            return null;
        // The first call does the whole asset copy and unzip here, on the caller's thread.
        String sourceMv = copyPresetMvAssets();
        File imageFile = new File(AssetCopier.baseDir + PRESET_ASSET_DIR, PRESET_IMG_NAME);
        File imageWebFile = new File(AssetCopier.baseDir + PRESET_ASSET_DIR, "preset_img_4.webp");
        File mvFile = getPresetMvZipFile();
        String sourceValue = getPresetMvSourcesPath();
        // Order matters: the .jpg sets both picture_url and android_image_url, then an existing
        // .webp overrides android_image_url only. When neither file exists, the URLs from the JSON
        // stay in place.
        if (imageFile.exists() && imageFile.canRead()) {
            mvDetailInfo.setPicture_url(imageFile.getAbsolutePath());
            mvDetailInfo.android_image_url = imageFile.getAbsolutePath();
        }
        if (imageWebFile.exists() && imageWebFile.canRead()) {
            mvDetailInfo.android_image_url = imageWebFile.getAbsolutePath();
        }
        // material_url points at the zip itself, not at the unzipped folder.
        if (mvFile.exists() && mvFile.canRead()) {
            mvDetailInfo.setMaterial_url(mvFile.getAbsolutePath());
        }
        // resPath becomes the "res" folder inside the unzipped directory; if that directory is
        // missing, resPath keeps whatever was parsed from JSON.
        if (sourceMv != null && new File(sourceMv).exists()) {
            mvDetailInfo.resPath = sourceMv + File.separator + "res";
        }
        try {
            if (!TextUtils.isEmpty(sourceValue)) {
                mvDetailInfo.localUiPath = sourceValue;
                File sourceJson = new File(mvDetailInfo.localUiPath);
                // The json copy runs before the res folder copy. If either throws, including new
                // File on a null resPath, the remaining steps are skipped and ui_zip_md5 stays as
                // parsed, but the info is still returned.
                File targetSourceJson = MvFileManager.INSTANCE.getSourcesJsonFile(mvDetailInfo);
                FileUtils.copyFile(sourceJson, targetSourceJson);
                File sourceImgs = new File(mvDetailInfo.resPath);
                File targetImgs = MvFileManager.INSTANCE.getInfoResDirectory(mvDetailInfo);
                FileUtils.copyDirectory(sourceImgs, targetImgs);
                // The value is the MD5 of the mv id string, so it is the same on every call for
                // the same id.
                mvDetailInfo.setUi_zip_md5(MD5Util.getMD5(mvDetailInfo.getMv_id()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mvDetailInfo;
    }

    /**
     * 获取预置mv路由详情
     *
     * @return RecorderRouterInfo mv路由详情
     */
    public static RecorderRouterInfo createPresetRecorderInfo() {
        // MV-type entry tied to the preset MV through mode_type_id; picture_url is the in-APK
        // asset path and image_url is the copied .webp file URL.
        RecorderRouterInfo recorderRouterInfo = new RecorderRouterInfo();
        recorderRouterInfo.setMode_id(getPresetModeId());
        recorderRouterInfo.setMode_title("I Love You");
        recorderRouterInfo.setMode_type("MV");
        recorderRouterInfo.setMode_type_id(getPresetModeTypeId());
        recorderRouterInfo.setMusic_id(null);
        recorderRouterInfo.setChartlet_id(null);
        recorderRouterInfo.setPicture_url(PresetMvHelper.getPresetImageAssetPath());
        recorderRouterInfo.setImage_url(PresetMvHelper.getPresetImageUrl());
        recorderRouterInfo.setCreated_time(1L);
        recorderRouterInfo.setUpdated_time(1L);
        recorderRouterInfo.setGuide_copywriting("I Love You");
        recorderRouterInfo.setActivity_view_num(2327942325L);
        return recorderRouterInfo;
    }

    /**
     * 获取预置router详情
     *
     * @return RecorderRouterInfo router详情
     */
    public static RecorderRouterInfo createPresetRouterInfo() {
        // RECORD-type entry with an empty mode type id; its image list holds the after image first
        // and then the before image, both as in-APK asset paths.
        RecorderRouterInfo recorderRouterInfo = new RecorderRouterInfo();
        recorderRouterInfo.setMode_id(getPresetRecordModeId());
        recorderRouterInfo.setMode_title("#LetYouShine");
        recorderRouterInfo.setMode_type("RECORD");
        recorderRouterInfo.setMode_type_id("");
        recorderRouterInfo.setMusic_id(null);
        recorderRouterInfo.setChartlet_id("46ecc477-e668-45ed-bb80-3495e75798e7");
        recorderRouterInfo.setPicture_url(PresetMvHelper.getPresetRouterAfterImage());
        recorderRouterInfo.setImage_url(PresetMvHelper.getPresetRouterAfterUrl());
        recorderRouterInfo.setCreated_time(1601201919333L);
        recorderRouterInfo.setUpdated_time(1601201919333L);
        recorderRouterInfo.setGuide_copywriting("✨✨Let you shine✨✨");
        recorderRouterInfo.setDuet_camera_type(2);
        recorderRouterInfo.setActivity_view_num(334158983L);
        recorderRouterInfo.cover_type = 1;
        recorderRouterInfo.turn_play_state = 1;
        List<String> list = new ArrayList<>();
        list.add(PresetMvHelper.getPresetRouterAfterImage());
        list.add(PresetMvHelper.getPresetRouterBeforeImage());
        recorderRouterInfo.image_url = list;
        return recorderRouterInfo;
    }


    /**
     * Exists only after copyAssets has run; it is also the file used as material_url.
     */
    private static File getPresetMvZipFile() {
        return new File(AssetCopier.baseDir + PRESET_ASSET_DIR, PRESET_MV_ZIP);
    }

    /**
     * 解压预置mv
     *
     * @param mvZipFile zip文件
     * @return 解压后路径
     */
    private static String unzipPresetMv(File mvZipFile) {
        // Any exception is printed and null is returned, which leaves the copy flag unset in
        // copyPresetMvAssets.
        try {
            String targetDirectory = getUnzipDirectory(mvZipFile);
            ZipUtils.UnZipFolder(mvZipFile.getAbsolutePath(), targetDirectory);
            return targetDirectory;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null info or empty JSON leaves the previously stored value untouched.
     */
    public static void savePresetMv(MvDetailInfo mvDetailInfo) {
        if (mvDetailInfo == null)
            return;
        String preMvDetailStr = JsonUtils.toJson(mvDetailInfo);
        if (TextUtils.isEmpty(preMvDetailStr))
            return;
        AccountManager.getInstance().putString(PRESET_MV_RES, preMvDetailStr);
    }
}
