/*
 * Gathers an edit screen's arguments, turns its media list into clips, writes the project JSON and
 * returns the results as a Bundle. The constructor reads the arguments into fields and then adds
 * default music entries. buildResultBundle runs prepareEditorConfig first, so the new project JSON
 * path reaches both the result and the upload info. startExport runs exportVideo on a background
 * executor, and exportVideo needs the editorConfig built by an earlier prepareEditorConfig call.
 * uploadVideoInfo is shared mutable state: the effect, music and upload-info methods all change
 * that one object in place.
 */
package app.editor3;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.galviza.Clip;
import com.galviza.IEditor;
import com.galviza.LannetroEditorConfig;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.app.LogVideoParams;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfig;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfigSdkBean;
import com.talriza.chat.camera.recorder.config.shoot.VideoPara;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.VideoFileUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.base.page.ComeFromTracker;
import app.editor.EditorViewModel;
import app.video.clip.EditorPlayerViewModel;
import app.video.clip.RatioCanvasViewModel;
import app.video.clip.VideoCoverLoader;

import executor.AppExecutors;

public class EditHelper {
    private final String TAG = EditHelper.class.getSimpleName();
    //视频编辑viewmdoel
    private EditorPlayerViewModel editorViewModel;
    private VideoCoverLoader shootViewModel;
    //导出视频viewmodel
    private RatioCanvasViewModel exportViewModel;

    private Bundle arguments;

    private LannetroEditorConfig editorConfig;

    private String projectJsonPath;
    private String projectCachePath;
    private AliyunVideoParam videoParam;
    private AfUploadVideoInfo uploadVideoInfo;
    private ArrayList<MediaInfo> mediaInfoList;
    private ArrayList<String> tempFilePaths = null;
    private String comeFrom = "";
    private String coverPath;
    private String mvFrom;

    /**
     * Default output size. It is replaced by video_param's width and height when that argument is
     * present, and exportVideo applies it to editorConfig.
     */
    private int outputWidth = 544;
    private int outputHeight = 960;

    private String musicPath; //音频素材地址
    private String musicId;
    private String systemEditorUri;
    /**
     * Stored in the music tag entry as its decimal string, so the default is written as "-250".
     */
    private int bgMusicOffset = -250;
    private String recordMusicPath;
    private int recordMusicOffset;
    private String musicTitle;
    private int musicStartTime;
    private int musicTotalTime;
    private Clip[] clips;
    private Fragment fragment;
    /**
     * exporting stays true while exportVideo runs. destroyPending records a releaseEditor call
     * made in that time, so the editor is released in exportVideo's finally block instead.
     */
    private boolean exporting;
    private boolean destroyPending;
    private IEditor editor;

    public EditHelper(Fragment fragment, Bundle argument) {
        this.arguments = argument;
        this.fragment = fragment;
        // Order matters: initArguments must fill comeFrom and uploadVideoInfo before
        // addDefaultMusicItems reads them.
        initArguments();
        addDefaultMusicItems();
    }

    private void addDefaultMusicItems() {
        // Draft input gets no default entries, and without upload info there is nothing to add
        // them to.
        if (TextUtils.equals(comeFrom, "draftvideo")) {
            return;
        }
        if (uploadVideoInfo == null) {
            return;
        }
        String music_id = uploadVideoInfo.music_id;
        if (!TextUtils.isEmpty(music_id)) {
            //这里添加背景音乐offset
            addMusicItem(music_id, LogVideoParams.T_MUSIC.getDesc(), false);
            // Both calls replace rather than append, so calling this again still leaves one music
            // entry with this id and one tag entry holding "-250".
            addMusicItem(bgMusicOffset+"", LogVideoParams.T_MUSIC_TAG.getDesc(), false);
        }
    }

    private void createClips(List<MediaInfo> mediaInfoList) {
        // The array is rebuilt on each call, and each clip's duration is its MediaInfo duration
        // divided by 1000, for example 15000 gives 15.
        clips = new Clip[mediaInfoList.size()];
        for(int i = 0; i < clips.length; i++) {
            Clip clip = new Clip.Builder()
                    .setSource(mediaInfoList.get(i).getFileName())
                    .setDuration(mediaInfoList.get(i).getDuration()/1000)
                    .setMimeType("video/mp4")
                    .setVideoType(1)
                    .build();
            clips[i] = clip;
        }
    }

    private AfUploadVideoInfo buildUploadInfo() {
        // This is the held uploadVideoInfo itself, not a copy, so the assignments below persist in
        // the field.
        AfUploadVideoInfo uploadInfo = uploadVideoInfo;
        if (!TextUtils.isEmpty(coverPath)) {
            uploadInfo.setPicFile(coverPath);
        }
        uploadInfo.url_config = projectJsonPath;
        uploadInfo.time = editorViewModel.getDuration();
        uploadInfo.mTempFilePaths = tempFilePaths;
        return uploadInfo;
    }

    private void releaseEditor() {
        if (editor != null) {
            // During an export this only sets a flag. exportVideo's finally block calls this again
            // after clearing exporting, and that call destroys the editor and sets it to null.
            if (exporting) {
                destroyPending = true;
            } else {
                editor.onDestroy();
                editor = null;
            }
        }
    }

    private void exportJson(String path, LannetroEditorConfig config) throws IOException {
        // Music path and start time come from this helper's fields and the music id comes from the
        // upload info. Only bit rate, ratio type and output size are taken from config.
        LannetroEditorConfig export = new LannetroEditorConfig(musicPath, null, null, false, 0f, clips);
        export.setBgMusicStartTime(musicStartTime);
        export.setBgMusicId(uploadVideoInfo == null ? null : uploadVideoInfo.music_id);
        export.setBitRate(config.getBitRate());
        export.setRatioType(config.getRatioType());
        export.setOutputWidth(config.getOutputWidth());
        export.setOutputHeight(config.getOutputHeight());
        String exportConfig = export.exportJson();
        // FileNotFoundException is printed and swallowed, but other IOExceptions, such as a failed
        // write, reach the caller.
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(exportConfig.getBytes(StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initArguments() {
        // With no arguments every field keeps its default and the view models stay null, which
        // exportVideo checks for.
        if (arguments == null) {
            return;
        }
        editorViewModel = new ViewModelProvider(fragment).get(EditorPlayerViewModel.class);
        shootViewModel = new ViewModelProvider(fragment).get(VideoCoverLoader.class);
        // The player and the cover loader share this one new engine instance.
        EditorViewModel editor = new EditorViewModel();
        editorViewModel.setEngine(editor);
        shootViewModel.setEngine(editor);
        exportViewModel = new ViewModelProvider(fragment).get(RatioCanvasViewModel.class);


        mediaInfoList = (ArrayList<MediaInfo>) arguments.getSerializable("KEY_MEDIA_INFO_LIST");
        if (arguments.getString("project_json_path") != null) {
            this.projectJsonPath = arguments.getString("project_json_path");
        }

        if (arguments.getString("project_cache_path") != null) {
            this.projectCachePath = arguments.getString("project_cache_path");
        }
        // Only a non-null video_param replaces the 544x960 default size.
        if (arguments.getSerializable("video_param") != null) {
            videoParam = (AliyunVideoParam) arguments.getSerializable("video_param");
            if (videoParam != null) {
                this.outputWidth = videoParam.getOutputWidth();
                this.outputHeight = videoParam.getOutputHeight();
            }
        }
        if (arguments.getString("cover_cache_path") != null) {
            this.coverPath = arguments.getString("cover_cache_path");
        }
        mvFrom = arguments.getString("key_camera_from_mv");

        if (arguments.getSerializable("upload_video_param") != null) {
            this.uploadVideoInfo = (AfUploadVideoInfo) arguments.getSerializable("upload_video_param");

        }
        comeFrom = arguments.getString("come_from");
        if (comeFrom == null) {
            comeFrom = "";
        }
        if (this.uploadVideoInfo != null && !TextUtils.isEmpty(uploadVideoInfo.music_title)) {
            musicTitle = uploadVideoInfo.music_title;
        }

        recordMusicPath = arguments.getString("key_record_music_path");
        recordMusicOffset = arguments.getInt("key_record_music_offset", 0);

        // Music chosen through this argument overrides the title taken from upload info, with null
        // if music_title is absent. Its start and total times otherwise stay 0.
        if (arguments.getString("mucenter_verticalsic_path") != null) {
            this.musicPath = arguments.getString("mucenter_verticalsic_path");
            musicTitle = arguments.getString("music_title");
            musicStartTime = arguments.getInt("music_start_time",0);
            musicTotalTime = arguments.getInt("music_total_time",0);
        }

        if (uploadVideoInfo != null && !TextUtils.isEmpty(uploadVideoInfo.music_id)) {
            musicId = uploadVideoInfo.music_id;
        }

        systemEditorUri = arguments.getString("key_system_editor_uri");

        tempFilePaths = arguments.getStringArrayList("temp_file_list");
    }
    private void exportVideo(){
        // This is cleared in finally on every path, including the caught exceptions.
        exporting = true;
        try {
            if (editorViewModel != null) {
                // This import runs even when editorConfig is null. The steps below need
                // prepareEditorConfig to have built clips.
                editorViewModel.importFile(projectJsonPath);
            }

            if (editorConfig != null) {

                editorConfig.setOutputWidth(outputWidth);
                editorConfig.setOutputHeight(outputHeight);

                // The shoot config's bit rate replaces editorConfig's bit rate only when it is
                // set.
                ShootConfigSdkBean bean = ShootConfig.Companion.getInstance().getConfig();
                if (bean != null) {
                    VideoPara videoPara = bean.getVideoPara();
                    if (videoPara != null && videoPara.getVideoBitRate() != null) {
                        editorConfig.setBitRate(videoPara.getVideoBitRate());
                    }
                }
                if (exportViewModel != null) {
                    exportViewModel.exportCanvasConfig(editorConfig);
                }
                // Overwrites the project JSON at the same path. Exceptions from any step are
                // printed and swallowed, so the caller gets no failure signal.
                exportJson(projectJsonPath, editorConfig);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            exporting = false;
            if (destroyPending) {
                releaseEditor();
            }
        }
    }

    private void applyMusicInfo(AfUploadVideoInfo uploadVideoInfo) {
        // Fields are copied from the held upload info. If the id or title is still empty, the id,
        // title, path and total time from the arguments are used instead.
        if (!TextUtils.isEmpty(musicPath) || !TextUtils.isEmpty(musicId)) {
            uploadVideoInfo.m_start_time = musicStartTime;
            uploadVideoInfo.m_during_time = this.uploadVideoInfo.m_during_time;
            uploadVideoInfo.m_music_time = this.uploadVideoInfo.m_music_time;
            uploadVideoInfo.m_need_crop = this.uploadVideoInfo.m_need_crop;
            uploadVideoInfo.music_id = this.uploadVideoInfo.music_id;
            uploadVideoInfo.music_title = this.uploadVideoInfo.music_title;
            uploadVideoInfo.choose_audio = this.uploadVideoInfo.choose_audio;
            uploadVideoInfo.music_url = this.uploadVideoInfo.music_url;
            if (TextUtils.isEmpty(uploadVideoInfo.music_id) || TextUtils.isEmpty(uploadVideoInfo.music_title)) {
                uploadVideoInfo.music_id = musicId;
                uploadVideoInfo.music_title = musicTitle;
                uploadVideoInfo.choose_audio = musicPath;
                uploadVideoInfo.m_music_time = musicTotalTime;
            }
        }
    }

    protected void addCameraEffect(String effectId, String effectType, boolean append, boolean allowRepeat) {
        AfUploadVideoInfo exportInfo = uploadVideoInfo;
        // Requires a non-null uploadVideoInfo. The effect list is created on first use.
        if (exportInfo.mCameraEffect == null) {
            exportInfo.mCameraEffect = new ArrayList<>();
        }
        CameraEffectTypeId exists = null;
        // The loop does not stop at the first match, so among duplicate types the last one is
        // updated.
        for (CameraEffectTypeId typeId : uploadVideoInfo.mCameraEffect) {
            if (TextUtils.equals(typeId.item_type, effectType)) {
                exists = typeId;
            }
        }
        if (exists == null) {
            exists = new CameraEffectTypeId();
            uploadVideoInfo.mCameraEffect.add(exists);
        }
        exists.item_type = effectType;
        // With allowRepeat false, "a,b" plus "b" stays "a,b" while "a,b" plus "a" becomes "a,b,a".
        // With allowRepeat true, both of these append.
        if (!append || TextUtils.isEmpty(exists.item_id)) {
            exists.item_id = effectId;
        } else {
            if (allowRepeat) {
                exists.item_id = exists.item_id + "," + effectId;
            } else {
                // 与最后一个id相同时不重复追加
                String[] ids = exists.item_id.split(",");
                if (!TextUtils.equals(effectId, ids[ids.length - 1])) {
                    exists.item_id = exists.item_id + "," + effectId;
                }
            }
        }
        // An entry left with an empty id, as when an empty id replaces the old one, is removed.
        if (TextUtils.isEmpty(exists.item_id)) {
            uploadVideoInfo.mCameraEffect.remove(exists);
        }
    }

    public Bundle buildResultBundle(String logPathId) {
        // This must run first because it sets projectJsonPath, which is stored below and copied
        // into url_config.
        prepareEditorConfig();
        Bundle result = new Bundle();
        result.putString("project_cache_path", projectCachePath);
        result.putSerializable("video_param", videoParam);
        result.putString("project_json_path", projectJsonPath);
        result.putString("key_mv_from",mvFrom);
        // The returned object is uploadVideoInfo itself, so logPathId and the music fields are
        // written into the held info too.
        AfUploadVideoInfo exportInfo = uploadVideoInfo == null ? null : buildUploadInfo();
        if (exportInfo != null) {
            exportInfo.logPathId = logPathId;
            applyMusicInfo(exportInfo);
        }
        result.putSerializable("upload_video_param", exportInfo);
        // Falls back to UNKNOWN when LOG_COME_FROM is absent or is not a ComeFrom.
        ComeFrom comeFrom = ComeFrom.UNKNOWN;
        Serializable sComeFrom = arguments.getSerializable("LOG_COME_FROM");
        if (sComeFrom instanceof ComeFrom) {
            comeFrom = (ComeFrom) sComeFrom;
        }
        ComeFromTracker.ComeFromParamWriter.addComeFromToBundle(result, comeFrom);
        return result;
    }

    public void prepareEditorConfig() {
        if (arguments == null) {
            return;
        }
        // When mediaInfoList is null, clips from an earlier call are reused. When there are no
        // clips, projectJsonPath keeps its value.
        if (mediaInfoList != null) {
            createClips(mediaInfoList);
        }
        if (clips != null) {
            editorConfig = new LannetroEditorConfig(null, clips);
            ShootConfigSdkBean bean = ShootConfig.Companion.getInstance().getConfig();
            if (bean != null) {
                VideoPara videoPara = bean.getVideoPara();
                if (videoPara != null && videoPara.getVideoBitRate() != null) {
                    editorConfig.setBitRate(videoPara.getVideoBitRate());
                }
            }
            // The path from the arguments is replaced by a new path on each call.
            this.projectJsonPath = VideoFileUtils.createProjectJsonFile();
            editorConfig.exportToJsonFile(projectJsonPath);
        }
    }

    protected void addMusicItem(String itemId, String itemType, boolean append) {
        addCameraEffect(itemId, itemType, append, false);
    }

    /**
     * Call after prepareEditorConfig, directly or through buildResultBundle. Otherwise exportVideo
     * only imports the project file.
     */
    public void startExport() {
        // Returns before the export finishes. exportVideo handles its own IOException and RuntimeException.
        AppExecutors.getInstance().getVsExecutor().submit(this::exportVideo);
    }
}
