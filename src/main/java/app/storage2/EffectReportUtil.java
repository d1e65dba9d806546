/*
 * Turns an upload record into JSON lists of item_type/item_id pairs for logging.
 * buildAllEffectParams starts from the list loadEffectsFromProject returns and appends entries in
 * a fixed order: camera effects, stickers, title flag, duet or MV, post result with transition
 * flag, save result, failure detail, saved-selected, rights, quick post and mode.
 * hasProjectEffects reads the editing project file to decide the transition flag.
 * buildHashTagParams encodes hashtags separately.
 */
package app.storage2;

import android.text.TextUtils;

import com.galviza.utils.JSONSupportImpl;
import com.aliyun.svideo.sdk.internal.project.AudioMix;
import com.aliyun.svideo.sdk.internal.project.Filter;
import com.aliyun.svideo.sdk.internal.project.Project;
import com.aliyun.svideo.sdk.internal.project.ProjectUtil;
import com.aliyun.svideo.sdk.internal.project.TimeFilter;
import com.talriza.chat.base.app.LogVideoParams;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;

import app.util2.AndroidUtils;
import json.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 效果日志参数工具类
 */
public class EffectReportUtil {

    public static String buildAllEffectParams(AfUploadVideoInfo item, String log_id_success, String log_id_saved, String log_id_fail, int error_code, boolean published, String log_id_saved_selected, int activityType) {
        // loadEffectsFromProject returns a new mutable list each call, which the steps below
        // append to; the order of appends is the order in the JSON.
        List<CameraEffectTypeId> effectTypeIdList = loadEffectsFromProject(item.url_config);
        // Camera effects follow any entries from the project.
        if (item.mCameraEffect != null && item.mCameraEffect.size() > 0) {
            effectTypeIdList.addAll(item.mCameraEffect);
        }
        if (item.mPostChartletIdList != null && !item.mPostChartletIdList.isEmpty()) {
            StringBuilder sb = null;
            // Null ids are skipped. For example, ids [3, null, 7] give one sticker entry with
            // item_id "3,7", and a list holding only nulls adds nothing.
            for (Integer id : item.mPostChartletIdList) {
                if (id != null) {
                    if (sb == null) {
                        sb = new StringBuilder(id + "");
                    } else {
                        sb.append(",").append(id);
                    }
                }
            }
            if (sb != null) {
                CameraEffectTypeId buff = new CameraEffectTypeId();
                buff.item_type = LogVideoParams.P_STICKER.getDesc();
                buff.item_id = sb.toString();
                effectTypeIdList.add(buff);
            }
        }
        if (published) {
            // Only published uploads carry the title flag.
            CameraEffectTypeId effectTypeId = buildTitleParam(item.title);
            effectTypeIdList.add(effectTypeId);
        }
        // duet
        if (!TextUtils.isEmpty(item.duetVideoId)) {
            // A duet id wins: when both duetVideoId and mvId are set, only the duet entry is
            // added.
            CameraEffectTypeId effectTypeId = new CameraEffectTypeId();
            effectTypeId.item_id = item.duetVideoId;
            effectTypeId.item_type = LogVideoParams.T_DUET.getDesc();
            effectTypeIdList.add(effectTypeId);
        } else if (!TextUtils.isEmpty(item.mvId)) {
            CameraEffectTypeId effectTypeId = new CameraEffectTypeId();
            effectTypeId.item_id = item.mvId;
            effectTypeId.item_type = LogVideoParams.T_MV.getDesc();
            effectTypeIdList.add(effectTypeId);
        }
        // 发布结果
        if (!TextUtils.isEmpty(log_id_success)) {
            CameraEffectTypeId buff = new CameraEffectTypeId();
            buff.item_id = log_id_success;
            buff.item_type = LogVideoParams.T_POST_RESULTS.getDesc();
            effectTypeIdList.add(buff);

            // 视频转场
            CameraEffectTypeId score = new CameraEffectTypeId();
            // Defaults to 1 and drops to 0 only for an original video with both origin_path and
            // url_config set whose project shows no effects. A missing or unreadable project file
            // also counts as having no effects; for example, is_origin_video 1 with an effect-free
            // project gives 0.
            score.item_id = String.valueOf(1);
            if (item.is_origin_video == 1 && !TextUtils.isEmpty(item.origin_path) && !TextUtils.isEmpty(item.url_config)) {
                File f = new File(item.url_config);
                if (!hasProjectEffects(f)) {
                    score.item_id = String.valueOf(0);
                }
            }
            score.item_type = LogVideoParams.T_TRANS.getDesc();
            effectTypeIdList.add(score);
        }
        if (!TextUtils.isEmpty(log_id_saved)) {
            CameraEffectTypeId buff = new CameraEffectTypeId();
            buff.item_id = String.valueOf(log_id_saved);
            buff.item_type = LogVideoParams.T_SAVE_RESULTS.getDesc();
            effectTypeIdList.add(buff);
        }
        // 失败详情
        if (!TextUtils.isEmpty(log_id_fail)) {
            CameraEffectTypeId buff = new CameraEffectTypeId();
            buff.item_id = log_id_fail;
            buff.item_type = LogVideoParams.T_POST_FAIL_DETAIL.getDesc();
            effectTypeIdList.add(buff);
        }
        // 保存结果，只添加一次
        if (!TextUtils.isEmpty(log_id_saved_selected)) {
            boolean hasSaved = false;
            // The scan covers every entry added so far, camera effects included, so a
            // saved-selected entry already present blocks a second one.
            for (CameraEffectTypeId typeId : effectTypeIdList) {
                if (typeId != null && TextUtils.equals(typeId.item_type, LogVideoParams.T_SAVED_SELECTED.getDesc())) {
                    hasSaved = true;
                    break;
                }
            }
            if (!hasSaved) {
                CameraEffectTypeId buff = new CameraEffectTypeId();
                buff.item_id = log_id_saved_selected;
                buff.item_type = LogVideoParams.T_SAVED_SELECTED.getDesc();
                effectTypeIdList.add(buff);
            }
        }
        // Rights and quick-post entries need activityType 0, which both short wrappers pass.
        if (!TextUtils.isEmpty(item.logP_rights) && activityType == 0){
            CameraEffectTypeId buff = new CameraEffectTypeId();
            buff.item_id = item.logP_rights;
            buff.item_type = LogVideoParams.P_RIGHTS.getDesc();
            effectTypeIdList.add(buff);
        }
        if (!TextUtils.isEmpty(item.logP_quicklyPost) && activityType == 0){
            CameraEffectTypeId buff = new CameraEffectTypeId();
            buff.item_id = item.logP_quicklyPost;
            buff.item_type = LogVideoParams.P_QUICKLY_POST.getDesc();
            effectTypeIdList.add(buff);
        }
        if (!TextUtils.isEmpty(item.logT_modeId)) {
            // Same one-only rule as for saved-selected, applied to the mode entry.
            boolean hasSaved = false;
            for (CameraEffectTypeId typeId : effectTypeIdList) {
                if (TextUtils.equals(typeId.item_type, LogVideoParams.T_MODE_ID.getDesc())) {
                    hasSaved = true;
                    break;
                }
            }
            if (!hasSaved) {
                CameraEffectTypeId typeId = new CameraEffectTypeId();
                typeId.item_id = item.logT_modeId;
                typeId.item_type = LogVideoParams.T_MODE_ID.getDesc();
                effectTypeIdList.add(typeId);
            }
        }
        return JsonUtils.toJson(effectTypeIdList);
    }


    /**
     * item_id is "1" for a non-empty title and "0" for a null or empty one.
     */
    private static CameraEffectTypeId buildTitleParam(String title) {
        CameraEffectTypeId buff = new CameraEffectTypeId();
        buff.item_type = LogVideoParams.T_TITLE.getDesc();
        if (!TextUtils.isEmpty(title)) {
            buff.item_id = "1";
        } else {
            buff.item_id = "0";
        }
        return buff;
    }


    /**
     * Returns true as soon as the project file exists, parses, and has any time filter, animation
     * filter, audio mix, or a color effect with a resource path. A missing file or a null parse
     * result gives false.
     */
    public static boolean hasProjectEffects(File file) {
        Project project = null;
        if (file.exists()) {
            project = ProjectUtil.readProject(file, new JSONSupportImpl());
            if (project != null) {
                Collection<TimeFilter> allTimeFilters = project.getAllTimeFilters();
                if (allTimeFilters != null && allTimeFilters.size() > 0) {
                    return true;
                }

                Collection<Filter> allAnimationFilters = project.getAllAnimationFilters();
                if (allAnimationFilters != null && allAnimationFilters.size() > 0) {
                    return true;
                }
                List<AudioMix> audioMixes = project.getAudioMixes();
                if (audioMixes != null && audioMixes.size() > 0) {
                    return true;
                }
                Filter filter = project.getColorEffect();
                if (filter != null && !TextUtils.isEmpty(filter.getResPath())) {
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * 读取project效果
     */
    public static List<CameraEffectTypeId> loadEffectsFromProject(String projectPath) {
        List<CameraEffectTypeId> effectTypeIdList = new ArrayList<>();
        Project project = null;
        // A null or empty path returns the empty list at once without touching the file system.
        if (TextUtils.isEmpty(projectPath)) {
            return effectTypeIdList;
        }
        File file = new File(projectPath);
        if (file.exists()) {
            project = ProjectUtil.readProject(file, new JSONSupportImpl());
            if (project != null) {
                project.getAllAnimationFilters();
            }
        }

        return effectTypeIdList;
    }

    /**
     * Passes no saved-selected id and activityType 0.
     */
    public static String buildEffectParams(AfUploadVideoInfo item, String log_id_success, String log_id_saved, String log_id_fail, int error_code, boolean published) {
        return buildAllEffectParams(item, log_id_success, log_id_saved, log_id_fail, error_code, published, null, 0);
    }

    /**
     * Delegates with the same fixed trailing arguments as buildEffectParams.
     */
    public static String buildEffectParamsWithTag(AfUploadVideoInfo item, String log_id_success, String log_id_saved, String log_id_fail, int error_code, boolean published, String log_id_saved_selected) {
        return buildAllEffectParams(item, log_id_success, log_id_saved, log_id_fail, error_code, published, null, 0);
    }

    /**
     * 解析hashtag
     */
    public static String buildHashTagParams(List<HashTagInfo> hashTag, String limitTagName) {

        // A null or empty list returns null; if every tag is skipped, an empty list is serialized
        // instead.
        if (hashTag != null && !hashTag.isEmpty()) {
            List<CameraEffectTypeId> tagIds = new ArrayList<>();
            CameraEffectTypeId tagBuffer;
            for (HashTagInfo tagInfo : hashTag) {
                // Skips the tag whose id equals limitTagName; a null limitTagName matches only a
                // null id.
                if (TextUtils.equals(limitTagName, tagInfo.getId())) {
                    continue;
                }
                tagBuffer = new CameraEffectTypeId();
                tagBuffer.item_type = tagInfo.getRecommendType() + "";
                // Recommend types 1 to 4 log the tag id, and any other type logs its name; for
                // example, type 2 gives getId() and type 5 gives getName().
                tagBuffer.item_id = AndroidUtils.containsInt(tagInfo.getRecommendType(), 1, 2, 3, 4) ? tagInfo.getId() : tagInfo.getName();
                tagIds.add(tagBuffer);
            }
            return JsonUtils.toJson(tagIds);
        }
        return null;
    }
}
