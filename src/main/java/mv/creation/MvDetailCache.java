/*
 * Keeps details of downloaded music-video templates in an ACache store keyed by mv id, each entry
 * a JSON MvDetailInfo holding a local resource path and a download time. saveDownloaded,
 * cacheCurrent and replaceCurrent write entries. loadFiltered reads them back, keeps those whose
 * resource file has a positive size and that pass a filter, and returns them newest first.
 * checkCanPlay gates playback on a minimum version and can show an update dialog that opens the
 * store page.
 */
package mv.creation;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.transsion.updatesdk.VersionManager;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.net.R;
import com.talriza.chat.utils.ACache;
import com.talriza.chat.utils.PresetMvHelper;

import app.util2.AndroidUtils;
import app.util2.FileUtils2;
import app.util2.ToastUtils2;
import app.data.model.MvHolder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MvDetailCache {

    /**
     * Store named local_mvdetailinfo_cache; every entry key is an mv id.
     */
    private ACache cache = ACache.get(VshowApplication.getInstance().getApplicationContext(), "local_mvdetailinfo_cache");

    /**
     * Walks the entries by index, skipping unparsable entries, entries without a path and entries
     * whose file is empty; a null filter keeps nothing.
     */
    private List<MvDetailInfo> loadFiltered(MvInfoFilter filter) {
        List<MvDetailInfo> rlt = new ArrayList<>();
        if (cache.size() > 0) {
            for (int i = 0; i < cache.size(); i++) {
                String cached = cache.getAt(i);
                if (!TextUtils.isEmpty(cached)) {
                    MvDetailInfo info = MvDetailInfo.parseFromJson(cached);
                    if (info != null && !TextUtils.isEmpty(info.resPath) && FileUtils2.getFileSize(info.resPath, 1) > 0) {
                        if (filter != null && filter.accept(info)) {
                            rlt.add(info);
                        }
                    }
                }
            }
        }
        rlt.sort((o1, o2) -> compareByDownloadTime(o1, o2));
        return rlt;
    }

    /**
     * True only for an info with an mv id whose tip_type is NEW in any letter case.
     */
    public static boolean isNewTip(MvDetailInfo info) {
        return info != null
                && !TextUtils.isEmpty(info.getMv_id())
                && "NEW".equalsIgnoreCase(info.tip_type);
    }

    /**
     * Supported when the item's minimum version equals 5.5.4, or when AndroidUtils.compareVersion
     * ranks 5.5.4 at or above it.
     */
    private boolean isVersionSupported(MvDetailInfo detailInfo) {
        return TextUtils.equals(LIMIT_SUPPORTED_VERSION, detailInfo.getMin_android_version())
                || AndroidUtils.compareVersion(LIMIT_SUPPORTED_VERSION, detailInfo.getMin_android_version()) >= 0;
    }

    /**
     * The dialog closes before the click is reported and the store opens for this mv.
     */
    private void onUpdateClicked(MvDetailInfo info, Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        StatisticsManager.reportNotifyEvent(HIT_MV_UPDATE_CLICK_ACT_ID, null, null, null, info.getMv_id());
        VersionManager.INSTANCE.jumpToStore(activity, buildShareUrl(info));
    }

    private static void onCancelClicked(MvDetailInfo info, DialogInterface dialog, int which) {
        StatisticsManager.reportNotifyEvent(HIT_MV_UPDATE_SHOW_CLICK_CANCEL_ACT_ID, null, null, null, info.getMv_id());
        dialog.dismiss();
    }

    /**
     * Without an activity the same message appears as a toast, which offers no way to update.
     */
    private void showUpdateDialog(Activity activity, MvDetailInfo detailInfo) {
        if (activity == null) {
            ToastUtils2.getInstance().show(VshowApplication.getInstance().getApplicationContext(), 2131887140);
            return;
        }
        new AlertDialog.Builder(activity).setMessage(2131887140)
                .setPositiveButton(2131887593, (dialog, which) -> onUpdateClicked(detailInfo, activity, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClicked(detailInfo, dialog, which))
                .show();
    }

    /**
     * Adds the preset template only once: an existing entry is left alone, including its download
     * time. A missing resPath falls back to the material URL.
     */
    public void cacheCurrent() {
        MvDetailInfo info = PresetMvHelper.getPresetMvDetail();
        if (info == null) return;
        String cache = this.cache.getAsString(info.getMv_id());
        if (TextUtils.isEmpty(cache)) {
            info.downloadTime = System.currentTimeMillis();
            if (TextUtils.isEmpty(info.resPath)) {
                info.resPath = info.getMaterial_url();
            }
            this.cache.put(info.getMv_id(), info.toJson());
        }
    }

    /**
     * Returns null for a missing entry, a parse failure or an empty resPath; the file itself is
     * not checked.
     */
    public MvDetailInfo getCached(String mvId) {
        try {
            String cache = this.cache.getAsString(mvId);
            if (!TextUtils.isEmpty(cache)) {
                MvDetailInfo info = MvDetailInfo.parseFromJson(cache);
                if (info != null && !TextUtils.isEmpty(info.resPath))
                    return info;
            }
        } catch (Exception ignore) {
        }

        return null;
    }

    /**
     * The preset is inserted first so it can appear in the list, provided its file passes the size
     * check.
     */
    public List<MvDetailInfo> listMvInfos() {
        cacheCurrent();
        return loadFiltered(MvDetailInfo::isMvType);
    }

    /**
     * Prefers the info's own path, then the cached one. An existing zero-size file at the cached
     * path is deleted, but the path is still returned. Returns an empty string, never null.
     */
    public String getResPath(MvDetailInfo info) {
        if (info == null) return "";
        try {
            if (!TextUtils.isEmpty(info.resPath)) return info.resPath;
            String detail = cache.getAsString(info.getMv_id());
            if (!TextUtils.isEmpty(detail)) {
                MvDetailInfo cache = MvDetailInfo.parseFromJson(detail);
                if (cache != null && !TextUtils.isEmpty(cache.resPath)) {
                    File file = new File(cache.resPath);
                    if (file.exists() && FileUtils2.getFileSize(file.getAbsolutePath(), 1) <= 0) {
                        file.delete();
                    }
                    return cache.resPath;
                }
            }
        } catch (Exception ignore) {
        }
        return "";
    }

    /**
     * Returns false for null or id-only info. Items that need a newer version are refused and,
     * when prompt is set, trigger the update dialog.
     */
    public boolean checkCanPlay(Activity activity, MvDetailInfo detailInfo, boolean prompt) {
        if (detailInfo == null) return false;
        if (detailInfo.hasOnlyMvId()) {
            return false;
        }
        if (!isVersionSupported(detailInfo)) {
            if (prompt)
                showUpdateDialog(activity, detailInfo);
            return false;
        }
        return true;
    }

    /**
     * Stamps the download time and absolute path, overwrites the entry and posts an MvHolder on
     * the default EventBus.
     */
    public void saveDownloaded(File resource, MvDetailInfo info) {
        if (resource == null || info == null) return;
        info.downloadTime = System.currentTimeMillis();
        info.resPath = resource.getAbsolutePath();
        cache.put(info.getMv_id(), info.toJson());
        EventBus.getDefault().post(new MvHolder(info));
    }

    /**
     * Unlike cacheCurrent, always rewrites the preset entry with a fresh download time, which
     * moves it to the top of the sorted lists.
     */
    public void replaceCurrent() {
        MvDetailInfo info = PresetMvHelper.getPresetMvDetail();
        if (info == null) return;
        String cache = this.cache.getAsString(info.getMv_id());
        if (!TextUtils.isEmpty(cache)) {
            this.cache.remove(info.getMv_id());
        }
        info.downloadTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(info.resPath)) {
            info.resPath = info.getMaterial_url();
        }
        this.cache.put(info.getMv_id(), info.toJson());
    }

    public static void onInfoReady(MvDetailInfo info) {
    }

    public boolean hasCache() {
        return cache.hasEntries();
    }

    /**
     * Removes the entry by mv id only; files on disk stay.
     */
    public void removeCache(MvDetailInfo info) {
        if (info == null) return;
        cache.remove(info.getMv_id());
    }

    public List<MvDetailInfo> getCutInfos() {
        return loadFiltered(MvDetailInfo::isMvCutType);
    }

    public boolean checkVersion(Activity activity, MvDetailInfo detailInfo) {
        return checkCanPlay(activity, detailInfo, true);
    }

    /**
     * Sorts descending by download time, e.g. 2000 comes before 1000.
     */
    private static int compareByDownloadTime(MvDetailInfo o1, MvDetailInfo o2) {
        return o2.downloadTime.compareTo(o1.downloadTime);
    }

    private String buildShareUrl(MvDetailInfo detailInfo) {
        return AndroidUtils.buildGooglePlayUrl("com.example.videoapp", "app", "mv", detailInfo.getMv_id(), null, null);
    }

    /**
     * Highest minimum version this build accepts, compared in isVersionSupported.
     */
    private static final String LIMIT_SUPPORTED_VERSION = "5.5.4";
    /**
     * Event ids reported for the update dialog's confirm and cancel clicks.
     */
    private static final int HIT_MV_UPDATE_CLICK_ACT_ID = 100087;
    private static final int HIT_MV_UPDATE_SHOW_CLICK_CANCEL_ACT_ID = 100086;

    /**
     * Predicate for loadFiltered; the MvDetailInfo method references passed to it select mv or cut
     * types.
     */
    public interface MvInfoFilter {
        boolean accept(MvDetailInfo info);
    }

}
