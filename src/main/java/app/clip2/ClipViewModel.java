/*
 * Keeps the list of recorded clips and drives a music player through a StickerEditor, so each
 * appended clip captures the player's position, speed and sticker music. Before the clips are
 * shown, loadClipsAsync sends each looping sticker clip to the transcoder on an io thread. The
 * transcoder merges the sticker music into a new file in the clip directory and swaps the clip's
 * file name in place. Results reach the UI through LiveData: clipsLive for the processed list,
 * loopMusicLive when a transcode starts, exportDoneLive for effect set-up and durationLive for the
 * recorded length.
 */
package app.clip2;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.exoplayer2.util.Log;
import com.galviza.LannetroTranscoder;
import com.galviza.mobileffmpeg.Transcoder;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.bean.MediaClipInfo;
import com.talriza.chat.camera.recorder.effect.EffectSDKManager;
import com.talriza.chat.expose.camera.bean.Sticker;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.music.player.MusicPlayerImpl;
import app.retry.AppLoopViewModel;
import app.sticker6.StickerEditor;

public class ClipViewModel extends AppLoopViewModel {

    private MutableLiveData<Integer> durationLive = new MutableLiveData<>();
    private MutableLiveData<List<MediaClipInfo>> clipsLive = new MutableLiveData<>();
    private MutableLiveData<Boolean> loopMusicLive = new MutableLiveData<>();
    private MutableLiveData<Boolean> musicFlagLive = new MutableLiveData<>();
    /**
     * appendClip, removeLastClip and clearClips change this list. Its MediaClipInfo objects are
     * the same ones that transcoding mutates and clipsLive publishes.
     */
    private List<MediaClipInfo> clips = new ArrayList<>();
    private String tag = getClass().getSimpleName();
    private StickerEditor musicEditor;
    /**
     * A clip path containing this folder name marks a clip that was already transcoded, so
     * processLoopClip skips it.
     */
    private final String clipDirName = "mediaClip";
    private String clipDirPath = null;
    /**
     * In mode 1, setRecordMode starts playback, resumeEditor skips the reset and selectSticker
     * turns off auto-play.
     */
    private int recordMode;//录制功能类型

    public LiveData<Boolean> getLoopMusicLive() {
        return loopMusicLive;
    }

    public ClipViewModel(Application app) {
        super(app);
        musicEditor = new MusicPlayerImpl();
    }

    /**
     * 处理循环贴纸片段的音乐合成
     */
    private Observable<MediaClipInfo> processLoopClip(MediaClipInfo clip) {
        // A null clip emits nothing, so it drops out of the list that toList builds.
        if (clip == null) return Observable.empty();
        if (clip.getStickerId() == 0 || !clip.isLoop())
            return Observable.just(clip);

        // With no music path there is nothing to merge. A file already inside the clip folder was
        // transcoded on an earlier pass, which prevents merging again on every load.
        if (TextUtils.isEmpty(clip.getMusicPath()) || clip.getFileName().contains(clipDirName))
            return Observable.just(clip);

        // postValue is used because this runs on the io thread during subscription. The transcode
        // itself runs only when map receives the clip.
        loopMusicLive.postValue(true);
        return Observable.just(clip).map(this::transcodeStickerMusic);
    }

    /**
     * 贴纸转码
     */
    private MediaClipInfo transcodeStickerMusic(MediaClipInfo clip) throws Throwable {
        // This local shadows the field, and getClipDirectory fills the cached field on first use.
        String clipDirPath = getClipDirectory();
        File dir = new File(clipDirPath);
        // If the folder can't be created, the clip comes back untouched with its original video,
        // so the next load tries again.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(tag, "BaseRecordViewModel:  create file err");
            return clip;
        }
        // The output path is <clip dir>/media_<current millis>.mp4. Because it contains the folder
        // name, the clip counts as done afterwards.
        String outPath = clipDirPath + File.separator + "media_" + System.currentTimeMillis() + ".mp4";
        LannetroTranscoder.StickerMusic stickerMusic = new LannetroTranscoder.StickerMusic(
                clip.getMusicPath(), clip.getFileName(), outPath);
        stickerMusic.setSpeed(clip.getSpeed());
        stickerMusic.setNeedLoop(clip.isLoop());
        stickerMusic.setStartOffset(clip.getMusicOffset());
        stickerMusic.setRepeatOffset(clip.getMusicStartOffset());
        stickerMusic.setTotalDuration(clip.getDuration());
        // An exception thrown here passes through map and ends the whole load in onError.
        int result = Transcoder.createStickerMusic(stickerMusic, null, null);
        // Only result 0 deletes the source video and points the clip at the merged file. Any other
        // result leaves the clip on its original file.
        if (result == 0) {
            File videoFile = new File(clip.getFileName());
            if (videoFile.exists()) videoFile.delete();
            clip.setFileName(outPath);
        }
        return clip;
    }

    public void clearClips() {
        if (null != clips) {
            if (!clips.isEmpty()) clips.clear();
        }
    }

    public void removeLastClip() {
        if (null != clips) {
            if (!clips.isEmpty()) clips.remove(clips.size() - 1);
        }
    }

    /**
     * 异步处理录制片段
     */
    public void loadClipsAsync() {
        // Each clip goes through processLoopClip, and toList gathers the results into a new list.
        // A failure in any clip ends the chain.
        if (clips == null) return;
        //异步处理视频贴纸音乐
        Observable.fromIterable(clips)
                .flatMap(this::processLoopClip)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<MediaClipInfo>>() {
                    // The new list holds the same objects as clips, and the transcoded ones
                    // already point at their merged files.
                    @Override
                    public void onSuccess(List<MediaClipInfo> mediaClipInfos) {
                        clipsLive.setValue(mediaClipInfos);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the original list is published. Clips transcoded before the
                        // error still carry their new file names, because they were changed in
                        // place.
                        clipsLive.setValue(clips);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });

    }

    private MutableLiveData<Boolean> exportDoneLive = new MutableLiveData<>();

    public MutableLiveData<Boolean> getExportDoneLive() {
        return exportDoneLive;
    }

    private Disposable disposable;

    /**
     * Initialises the effect SDK and publishes only its first result on exportDoneLive, then
     * disposes. An error disposes without publishing anything.
     */
    public void prepareEffects() {
        EffectSDKManager.getInstance().initEffect(getAppContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in a field so onNext and onError can end the subscription. A second
                        // call replaces it.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        exportDoneLive.setValue(aBoolean);
                        if (disposable != null && !disposable.isDisposed())
                            disposable.dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (disposable != null && !disposable.isDisposed())
                            disposable.dispose();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Resolved once and cached: the external files directory, or the internal cache directory when
     * that is null, plus the clip folder name.
     */
    public String getClipDirectory() {
        if (TextUtils.isEmpty(clipDirPath)) {
            File dir = VshowApplication.getInstance().getExternalFilesDir(null);
            if (dir == null) {
                dir = VshowApplication.getInstance().getCacheDir();
            }
            clipDirPath = dir.getAbsolutePath() + File.separator + clipDirName;
        }
        return clipDirPath;
    }

    public boolean isStickerMusicSelected() {
        Sticker sticker = musicEditor.getSticker();
        // True only when a sticker is current and its music path matches the player's text. Two
        // null paths also count as equal.
        return sticker != null && TextUtils.equals(sticker.getMusicPath(), getMusicPath());
    }


    public void pauseMusicIfPlaying() {
        // Pauses only when the editor's index is above zero and the loaded music belongs to the
        // selected sticker.
        if (musicEditor.getIndex() > 0 && isStickerMusicSelected()) {
            musicEditor.pause();
        }
    }

    public void resumeEditor() {
        if (recordMode == 1) return;
        musicEditor.reset();
    }

    /**
     * Only the last media item becomes a clip. A null sticker gives sticker id 0, which
     * processLoopClip later passes through untouched.
     */
    public void appendClip(List<MediaInfo> medias, Sticker sticker) {
        if (medias != null && !medias.isEmpty()) {
            MediaInfo info = medias.get(medias.size() - 1);
            MediaClipInfo clip = new MediaClipInfo(info, sticker == null ? 0 : sticker.getId());
            clip.setMusicPath(getMusicPath());

            // Loop settings are copied from the player only when the sticker's own music is
            // loaded, so only these clips are transcoded later.
            if (sticker != null && isStickerMusicSelected()) {
                clip.setLoop(true);
                clip.setMusicOffset(musicEditor.getPosition());
                clip.setMusicStartOffset(musicEditor.getDuration());
                clip.setSpeed(musicEditor.getSpeed());
                clip.setMusicId(sticker.getMusicId());
            }
            clips.add(clip);
            // The media duration is divided by 1000 before the seek. For example, a duration of
            // 3,000,000 moves the player 3000 past its current position.
            long startTimeMs = info.getDuration() / 1000;
            musicEditor.seekTo(musicEditor.getPosition() + startTimeMs);
        }
    }

    public LiveData<List<MediaClipInfo>> getClipsLive() {
        return clipsLive;
    }

    public String getMusicPath() {
        return musicEditor.getText();
    }

    public LiveData<Boolean> getMusicFlagLive() {
        return musicFlagLive;
    }

    public void pauseMusic() {
        musicEditor.play();
    }

    public void pauseMusicTrack() {
        musicEditor.play();
    }

    public void resetEditor() {
        musicEditor.release();
    }

    public void seekMusic(int begin) {
        musicEditor.setClipDuration(begin);
    }

    public void setMusicListener(StickerEditor.ClipInfo editor) {
        musicEditor.addClip(editor);
    }

    public void setMusicFlag(boolean flag) {
        musicFlagLive.setValue(flag);
    }

    public void selectSticker(Sticker sticker) {
        // Mode 1 applies the sticker without auto-play.
        boolean autoPlay = recordMode != 1;
        musicEditor.applySticker(sticker, true, autoPlay);
    }

    public void setSpeed(float speedRatio) {
        musicEditor.setSpeed(speedRatio);
    }

    public void setVolume(int volume) {
        musicEditor.setVolume(volume);
    }

    private int recordDuration;

    /** The recorded length in ms; notifyDurationChanged publishes it on durationLive. */
    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    public void notifyDurationChanged() {
        // postValue allows a call from any thread. It sends whatever setRecordDuration last
        // stored, or 0 before any call.
        durationLive.postValue(recordDuration);
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
        // Mode 1 starts playback. Any other mode goes through pauseMusicIfPlaying's checks.
        if(recordMode == 1){
            musicEditor.play();
        }else{
            pauseMusicIfPlaying();
        }
    }
}
