/*
 * Keeps an editable mirror of the clips held by an IEditor and drives that editor for playback,
 * seeking, splitting, reordering, speed, rotation, transitions and stickers, publishing the
 * resulting state through LiveData fields that observers read. Insert, delete, move and split are
 * sent to the editor first; only when it returns 0 is the local ClipEditInfo list changed, the
 * edit recorded as an OperationInfo and the list rebuilt from editor.getAllClips() by
 * refreshClips. Speed and transition changes go to redoOperations, which commitOperations(false,
 * …) either appends to undoOperations or reverts. commitOperations(true, false) reverts
 * undoOperations by replaying each entry newest first through applyOperation. Outside preview mode
 * the play length and progress are capped at 60000 ms, and delayed pauses run on a lazily started
 * HandlerThread.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.ratio.OperationInfo;

import com.galviza.Clip;
import com.galviza.IEditor;
import com.galviza.IEditorTransitionListener;
import com.galviza.filter.StickerFilter;
import com.galviza.filter.VideoFilter;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.edit.bean.VideoEditorBean;
import com.talriza.chat.camera.edit.bean.ClipEditInfo;
import com.talriza.chat.camera.edit.bean.VideoTransitionModel;
import com.talriza.chat.camera.edit.guide.IEditorGuide;
import com.talriza.chat.camera.edit.helper.VideoEditorCache;
import com.talriza.chat.camera.recorder.bean.AnimationEffectInfo;
import com.talriza.chat.camera.recorder.bean.OperationType;
import com.talriza.chat.utils.VideoFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.clip.ClipSegment;

import app.util2.ToastUtils2;
import app.util2.AndroidUtils;
import common.objectinfo.ObjectInfo;
import app.cache.StickerCache;
import app.view2.ClipUtils;
import app.view2.BitmapUtils;
import edit.text.TextEditorFacade;

/**
 * Implements EditorBinding through setEditor and release; until setEditor is called, most methods
 * return early or fall back to cachedDuration.
 */
public class EditorViewModel implements EditorBinding {

    private final MutableLiveData<List<ClipSegment>> subtitlesLiveData = new MutableLiveData<>();
    
    private final MutableLiveData<Integer> tabLiveData = new MutableLiveData<>();


    private final MutableLiveData<Boolean> playingLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loopingLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> pausedLiveData = new MutableLiveData<>();

    private final MutableLiveData<Float> playProgressLiveData = new MutableLiveData<>();

    private final MutableLiveData<Float> clipProgressLiveData = new MutableLiveData<>();

    /**
     * Null until setEditor; while it is null most methods do nothing, return false or use cached
     * values.
     */
    private IEditor editor;
    private long timelineOffset;
    /**
     * Last clip array passed to setClips; rebuildPreviewClips derives previewClips from it.
     */
    private Clip[] allClips = new Clip[]{};
    /**
     * Copies of allClips cut to the first 60000 ms of played time; setEditor hands them to
     * onClipsLoaded.
     */
    private Clip[] previewClips = new Clip[]{};
    private final MutableLiveData<Boolean> readyLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> focusLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> fullscreenLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> trimLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> tabIndexLiveData = new MutableLiveData<>();
    private final MutableLiveData<Long> seekPositionLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<AnimationEffectInfo>> animationEffectsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> seekActiveLiveData = new MutableLiveData<>();
    /**
     * Scratch list that insertClipState fills while setClips rebuilds; it replaces clips only
     * after every editor clip is processed, so insertClipState can still read the previous clips
     * by index.
     */
    private final List<ClipEditInfo> tempClips = new ArrayList<>();
    /**
     * Local mirror of the editor's clips in timeline order; positions in this list are passed to
     * the editor as clip indices, so it has to stay in the editor's order.
     */
    private final List<ClipEditInfo> clips = new ArrayList<>();
    /**
     * Transitions between neighbouring clips that rebuildTransitions found ready; cleared and
     * refilled on each rebuild.
     */
    private final List<VideoTransitionModel> transitions = new ArrayList<>();
    private final MutableLiveData<Boolean> pendingPlayLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshLiveData = new MutableLiveData<>();
    private final MutableLiveData<Long> positionLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> exportLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> stickerVisibleLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<ClipEditInfo>> clipsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> clipsEmptyLiveData = new MutableLiveData<>();
    private Context context;
    /**
     * -1 means no clip is selected; deleteClip resets it because indices shift after a removal.
     */
    private int selectedClipIndex = -1;

    /**
     * Set by seekAfterTransition to the clip whose transition is being previewed.
     */
    private int pendingClipIndex = -1;

    /**
     * Holds -1f until setRotationValue posts a rotation.
     */
    private final MutableLiveData<Float> rotationLiveData = new MutableLiveData<>(-1f);
    /**
     * Cleared by resetTransitionIndex; finishTransitionEdit only acts while it is not negative.
     */
    private int pendingTransitionIndex = -1;
    private boolean loopEnabled = false;

    private MutableLiveData<Boolean> loadingLiveData;
    private IEditorGuide guide;

    /**
     * When true, the next togglePlayback that starts playback maps the requested position through
     * getTimelinePosition, plays, seeks and clears the flag; a successful startPlayback also
     * clears it.
     */
    private boolean needsResume = false;

    /**
     * Last duration read from the editor by getDisplayDuration; duration getters return it while
     * there is no editor.
     */
    private long cachedDuration = 0L;

    /**
     * True while previewing the full video; false caps the play length and progress at 60000 ms.
     */
    private boolean previewMode = false;

    /**
     * Carries messages to observers, with the position field telling kinds apart: 0 from
     * publishMessage, 12 from publishTransitionIds.
     */
    private final MutableLiveData<ObjectInfo> notifyLiveData = new MutableLiveData<>();

    /**
     * One shared instance, so cancelPendingPause removes exactly the callback that
     * postPauseDelayed posted.
     */
    private final Runnable pauseRunnable = this::pausePlayback;

    /**
     * Runs on handlerThread's looper once getHandler creates it; release sets both to null.
     */
    protected Handler handler;
    private HandlerThread handlerThread;

    /**
     * Committed edits, replayed newest first by commitOperations(true, false) to revert them;
     * created by the first record call that needs it.
     */
    private List<OperationInfo> undoOperations = null;
    /**
     * Pending edits of the current session (speed and transition changes); commitOperations(false,
     * …) either moves them into undoOperations or reverts them.
     */
    private List<OperationInfo> redoOperations = null;

    // set when undoing an added video removed a clip; the undo then seeks to the start
    private boolean skipSeek;


    /**
     * Takes the transition id from the first video filter of type 5 on the clip. When there is
     * one, canApplyTransition removes the editor's transition at index, and only if that succeeds
     * is a model of it recorded with isMiddleCut false, so replaying the entry adds the transition
     * back. commit selects undoOperations (true) or redoOperations (false).
     */
    private void applyTransitionToClip(boolean commit, Clip clip, int index) {
        List<VideoFilter> videoFilters = clip.getVideoFilters();

        int transition = -1;
        if (videoFilters != null) {
            for (VideoFilter tranFilter : videoFilters) {
                if (tranFilter.getType() == 5) {
                    transition = tranFilter.getTransition();
                    break;
                }
            }
        }

        if (transition >= 0) {
            if (canApplyTransition(index, "")) {
                VideoTransitionModel curTransition = new VideoTransitionModel(transition);
                curTransition.setIndex(index);

                recordTransition(index, curTransition, false, commit);
            }

        }
    }


    /**
     * Returns true only when the editor returns 0; on success the max play duration is reapplied,
     * because the total length changed.
     */
    private boolean removeClipAt(int index) {
        if (editor == null) {
            return false;
        }

        int ret = editor.removeClip(index);

        if (ret == 0) {
            updateMaxPlayDuration(previewMode);
        }

        return ret == 0;
    }

    /**
     * A negative index means the clip under the playhead. On failure a toast is shown and the
     * rotation LiveData keeps its value; on success the new rotation is posted.
     */
    private boolean rotateClip(int currentClipIndex, float rotation) {
        if (editor == null) {
            return false;
        }

        if (!setClipRotation(currentClipIndex < 0 ? editor.getCurrentWindowIndex() : currentClipIndex, rotation)) {
            ToastUtils2.getInstance().show(context, R.string.editor_operation_failed);
            return false;
        }

        setRotationValue(rotation);
        return true;
    }

    /**
     * set rotation for clip at currentWindowIndex
     */
    private boolean setClipRotation(int currentWindowIndex, float rotation) {
        if (editor == null) {
            return false;
        }

        // A rotation does not change clip lengths, so unlike speed or trim changes no max play
        // duration refresh follows.
        int ret = editor.setRotation(currentWindowIndex, rotation);

        return ret == 0;
    }

    /**
     * Speed changes the played length of a clip (duration / speed), so the max play duration is
     * refreshed after a successful change.
     */
    private boolean applyClipSpeed(int index, float target) {
        if (editor == null) {
            return false;
        }

        int ret = editor.setSpeed(index, target);

        if (ret == 0) {
            updateMaxPlayDuration(previewMode);
        }

        return ret == 0;
    }

    /**
     * Reverts one recorded operation by its type; each apply method reads the ObjectInfo fields
     * its matching record method filled. A null operation or an unlisted type does nothing.
     */
    private void applyOperation(OperationInfo operation) {

        if (operation == null) {
            return;
        }

        if (operation.getType() == OperationType.SPLIT) {
            applySplit(operation.getAny());
        } else if (operation.getType() == OperationType.TRANSITION) {
            applyTransitionOperation(operation.getAny());
        } else if (operation.getType() == OperationType.SPEED) {
            applySpeed(operation.getAny());
        } else if (operation.getType() == OperationType.ROTATE) {
            applyRotateOperation(operation.getAny());
        } else if (operation.getType() == OperationType.RATIO) {
            // ratio operations are not reverted here
        } else if (operation.getType() == OperationType.DELETE) {
            applyDelete(operation.getAny());
        } else if (operation.getType() == OperationType.EXCHANGE_ORDER) {
            applyExchange(operation.getAny());
        } else if (operation.getType() == OperationType.UPDATE_DURATION) {
            applyDurationChange(operation.getAny());
        } else if (operation.getType() == OperationType.ADD_VIDEO) {
            applyAddVideo(operation.getAny());
        }
    }

    /**
     * record operation of duration update
     */
    private void recordDurationChange(int index, Clip clip, long originalStart, long originalDuration) {
        if (undoOperations == null) {
            undoOperations = new ArrayList<>();
        }

        // requestCode and resultCode hold the clip's start and duration from before the change,
        // cast to int; applyDurationChange writes them back onto this same Clip object.
        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.position = index;
        objectInfo.data = clip;
        objectInfo.requestCode = (int) originalStart;
        objectInfo.resultCode = (int) originalDuration;

        OperationInfo operation = new OperationInfo(OperationType.UPDATE_DURATION, objectInfo);
        undoOperations.add(operation);
        // A shortened clip may now play under 2000 ms with a transition on it. Such transitions
        // are removed and recorded after this entry, so a newest-first replay restores them before
        // the duration.
        applyAutoTransitions(true);
    }


    /**
     * Stores the removed ClipEditInfo, which keeps its Clip and transition, so applyDelete can
     * re-insert both at the same index.
     */
    private void recordDelete(int index, ClipEditInfo editInfo) {
        if (undoOperations == null) {
            undoOperations = new ArrayList<>();
        }

        ObjectInfo info = new ObjectInfo();
        info.position = index;
        info.data = editInfo;

        OperationInfo operation = new OperationInfo(OperationType.DELETE, info);

        undoOperations.add(operation);

        applyAutoTransitions(true);
    }

    /**
     * Negative start or duration values are sent to the editor as 0. On success the max play
     * duration follows the clip's new length.
     */
    private boolean modifyClipDuration(int index, Clip clip, long originalStart, long originalDuration) {
        if (editor == null) {
            return false;
        }
        long startTime = clip.getStartTime() < 0 ? 0 : clip.getStartTime();
        long duration = clip.getDuration() < 0 ? 0 : clip.getDuration();

        int ret = editor.modifyClip(startTime, duration, index);
        if (ret == 0) {
            updateMaxPlayDuration(previewMode);
        }

        return ret == 0;
    }

    /**
     * position holds the original index and code the target; applyExchange moves the clip from
     * code back to position.
     */
    private void recordExchange(int originalIndex, int targetIndex) {
        if (undoOperations == null) {
            undoOperations = new ArrayList<>();
        }

        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.position = originalIndex;
        objectInfo.code = targetIndex;

        OperationInfo operation = new OperationInfo(OperationType.EXCHANGE_ORDER, objectInfo);
        undoOperations.add(operation);

        applyAutoTransitions(true);
    }

    /**
     * The previous rotation travels in the speed field; no auto-transition pass follows a
     * rotation.
     */
    private void recordRotate(int index, float originRotation) {
        if (undoOperations == null) {
            undoOperations = new ArrayList<>();
        }

        ObjectInfo info = new ObjectInfo();
        info.position = index;
        info.speed = originRotation;

        OperationInfo operation = new OperationInfo(OperationType.ROTATE, info);
        undoOperations.add(operation);
    }

    /**
     * The old speed goes to the pending redoOperations list, and so do the transition removals of
     * the following pass (isUndo false), so a cancelled session reverts both together.
     */
    private void recordSpeed(int index, float oldSpeed) {
        if (redoOperations == null) {
            redoOperations = new ArrayList<>();
        }

        ObjectInfo speedInfo = new ObjectInfo();
        speedInfo.position = index;
        speedInfo.speed = oldSpeed;

        OperationInfo operation = new OperationInfo(OperationType.SPEED, speedInfo);
        redoOperations.add(operation);
        applyAutoTransitions(false);
    }

    /**
     * refreshClips already posts false to refreshLiveData, so observers see false and then sync.
     */
    private void refreshAndNotify(boolean sync) {
        refreshClips();
        postValue(sync, refreshLiveData);
    }

    /**
     * Only the index is stored; applySplit undoes the split by removing it between that clip and
     * the next.
     */
    private void recordSplit(int index) {
        if (undoOperations == null) {
            undoOperations = new ArrayList<>();
        }

        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.position = index;

        OperationInfo operation = new OperationInfo(OperationType.SPLIT, objectInfo);
        undoOperations.add(operation);

        applyAutoTransitions(true);
    }

    /**
     * Success is an editor return of 0, after which the max play duration follows the new total.
     */
    private boolean addClipToEditor(Clip clip, int index) {
        if (editor == null) {
            return false;
        }

        int ret = editor.addClip(clip, index);
        if (ret == 0) {
            updateMaxPlayDuration(previewMode);
        }

        return ret == 0;
    }

    /**
     * Offset of the second half of a split. With no source duration it is trimIn minus clipStart;
     * otherwise it is trimIn minus the split point times speed, lowered further by how far trimOut
     * times speed overshoots the source duration. Example: trimIn 10000, split 3000, speed 2,
     * trimOut 2000, source 20000; 4000 does not exceed 20000, so the result is 10000 − 6000 =
     * 4000.
     */
    private long computeClipOffset(long currentDuration, ClipEditInfo currentInfo, float currentSpeed, long clipStart) {
        long curClipOffset;
        if (currentInfo.getSourceDuration() == 0) {
            curClipOffset = currentInfo.getTrimIn() - clipStart;
        } else {
            if (currentInfo.getTrimOut() * currentSpeed > currentInfo.getSourceDuration()) {
                curClipOffset = (long) (currentInfo.getTrimIn() - currentDuration * currentSpeed -
                        (currentInfo.getTrimOut() * currentSpeed - currentInfo.getSourceDuration()));
            } else {
                curClipOffset = (long) (currentInfo.getTrimIn() - currentDuration * currentSpeed);
            }
        }

        return curClipOffset;
    }

    /**
     * hasNext stores isMiddleCut: true means the transition was added, so a replay removes it;
     * false means it was removed, so a replay adds it back. isUndo selects the committed list or
     * the pending one.
     */
    private void recordTransition(int index, VideoTransitionModel curTransition,
                                  boolean isMiddleCut, boolean isUndo) {
        ObjectInfo objectInfo = new ObjectInfo();
        objectInfo.position = index;
        objectInfo.data = curTransition;
        objectInfo.hasNext = isMiddleCut;
        if (isUndo) {
            if (undoOperations == null) {
                undoOperations = new ArrayList<>();
            }
            OperationInfo operation = new OperationInfo(OperationType.TRANSITION, objectInfo);
            undoOperations.add(operation);

        } else {
            if (redoOperations == null) {
                redoOperations = new ArrayList<>();
            }

            OperationInfo operation = new OperationInfo(OperationType.TRANSITION, objectInfo);
            redoOperations.add(operation);
        }
    }

    /**
     * Restores the rotation that recordRotate saved in info.speed; a negative position is ignored.
     */
    private void applyRotateOperation(ObjectInfo info) {
        if (info == null || info.position < 0) {
            return;
        }

        setClipRotation(info.position, info.speed);
    }

    /* rebuilds the list of transitions between neighbouring clips */
    private void rebuildTransitions() {
        transitions.clear();

        List<ClipEditInfo> clips = getClips();
        ClipEditInfo prior = null;
        // A clip's transition is kept only when both that clip and the one after it are
        // long-headed, so the last clip's transition is never kept. The ready flag is written on
        // each inspected model, which marks a transition that stopped qualifying as not ready.
        for (ClipEditInfo video : clips) {
            if (prior != null) {
                VideoTransitionModel video0Trans = prior.getTransition();
                if (video0Trans != null) {
                    video0Trans.setReady(video.isLongHead() && prior.isLongHead());
                    if (video0Trans.isReady()) {
                        transitions.add(video0Trans);
                    }
                }
            }

            prior = video;
        }
    }

    /**
     * Joins the ready transition ids with commas, giving an empty string when there are none, and
     * posts them with position 12.
     */
    private void publishTransitionIds() {
        StringBuilder builder = new StringBuilder();
        if (!transitions.isEmpty()) {
            for (VideoTransitionModel model : transitions) {
                if (builder.length() > 0) {
                    builder.append(",");
                }

                builder.append(model.getTransitionId());
            }
        }

        ObjectInfo info = new ObjectInfo();
        info.vid = builder.toString();
        info.position = 12;

        postValue(info, notifyLiveData);
    }

    /**
     * A split keeps the total length, so the max play duration is not refreshed here.
     */
    private boolean addSplitToEditor(int index, long pos) {
        if (editor == null) {
            return false;
        }

        int ret = editor.addSplit(index, pos);

        return ret == 0;
    }


    /**
     * The seek is clamped by seekToPosition, but both progress fractions use pos as given.
     */
    private void seekAndUpdate(long pos) {
        seekToPosition(pos, 0);
        updateProgress(pos);
    }

    /**
     * Reads the speed from the editor's own clip array, so callers must already have checked
     * editor for null. A negative index, an index past the array or a null entry gives 1.0.
     */
    private float getClipSpeed(int currentIndex) {
        if (currentIndex < 0) {
            return 1.0f;
        }

        Clip[] allClips = editor.getAllClips();
        if (allClips != null && currentIndex < allClips.length && allClips[currentIndex] != null) {
            return allClips[currentIndex].getPlaySpeed();
        }

        return 1.0f;
    }

    /**
     * Returns the absolute paths of every entry in the directory except the file named by
     * StickerCache.getStickerFileName(), in the unspecified order of File.listFiles. Returns null
     * when the path is not an existing directory or cannot be listed.
     */
    private String[] listStickerFiles(String path) {
        File stickerDir = new File(path);

        if (stickerDir.exists() && stickerDir.isDirectory()) {
            File[] stickerFiles = stickerDir.listFiles();
            if (stickerFiles == null) {
                return null;
            }

            List<String> stickerList = new ArrayList<>();
            for (File file : stickerFiles) {
                if (!file.getName().equals(StickerCache.getStickerFileName())) {
                    stickerList.add(file.getAbsolutePath());
                }
            }

            return stickerList.toArray(new String[0]);
        }

        return null;
    }


    /**
     * Posts focusIndex to tabIndexLiveData only when undoOperations holds something; nothing is
     * replayed here.
     */
    public boolean undoTo(int focusIndex) {
        if (undoOperations == null || undoOperations.isEmpty()) {
            return false;
        }

        postValue(focusIndex, tabIndexLiveData);

        return true;
    }

    /**
     * Counts played time as duration / speed. Example: clips of 40000 ms at speed 1 and 50000 ms
     * at speed 2 add 40000, then 25000 for a total of 65000. The second clip is cut to 60000 −
     * 65000 + 25000 = 20000 ms played, which is 40000 ms of source, and the loop stops.
     */
    private void rebuildPreviewClips() {
        List<Clip> clipList = new ArrayList<>();

        Clip[] clips = allClips;
        long current = 0;
        for (Clip clip : clips) {

            current = (long) (current + clip.getDuration() / clip.getPlaySpeed());
            if (current > 60000L) {
                // keep only the first 60 seconds; trim the clip crossing that limit
                long remainDuration = 60000L - current + (long) (clip.getDuration() / clip.getPlaySpeed());
                Clip remainClip = ClipUtils.withDuration(clip, (long) (remainDuration * clip.getPlaySpeed()));
                clipList.add(remainClip);
                break;
            } else {
                Clip clone = ClipUtils.copyClip(clip);
                clipList.add(clone);

            }

            // Reaching exactly 60000 ms also stops, so no later clip is copied.
            if (current == 60000L) {
                break;
            }
        }

        Clip[] previewClips = clipList.toArray(new Clip[]{});
        this.previewClips = previewClips;
    }


    /**
     * Builds one ClipEditInfo for an editor clip and inserts it into tempClips. A clip under 100
     * ms is only logged, which leaves tempClips with fewer entries than the editor has clips.
     */
    private void insertClipState(Clip clip, int index) {
        if (clip.getDuration() < 100) {
            Log.w("EditorViewModel", "clip duration " + clip.getDuration() + " too short");
            return;
        }

        // Reads the previous list at the same index; when that entry's id equals the clip's
        // source, its earlier source duration and trimIn are kept.
        ClipEditInfo original = getClipAt(index);

        ClipEditInfo videoMix;

        // The edit duration leaves out the head transition; for example, 5000 ms with a 1000 ms
        // head transition gives 4000.
        long clipEditDuration = clip.getDuration() - (clip.isHeadHasTransition() ?
                clip.getTransitionDuration() : 0);

        if (original != null && TextUtils.equals(original.getId(), clip.getSource())) {

            videoMix = new ClipEditInfo(
                    clip.getSource(),
                    original.getSourceDuration(),
                    original.getTrimIn(),
                    clip.getStartTime(),
                    clipEditDuration,
                    1.0f,
                    clip.getRotation());
        } else {
            videoMix = new ClipEditInfo(
                    clip.getSource(),
                    clip.getStartTime(),
                    clip.getDuration(),
                    clip.getStartTime(),
                    clipEditDuration,
                    1.0f,
                    clip.getRotation());
        }

        videoMix.changeSpeed(clip.getPlaySpeed());
        videoMix.setClip(clip);

        // An out-of-range index appends.
        if (index < 0 || index >= tempClips.size()) {
            tempClips.add(videoMix);
        } else {
            tempClips.add(index, videoMix);
        }

        // The transition index becomes the last tempClips position, which equals index when
        // setClips appends clips in order.
        if (videoMix.getTransition() != null) {
            videoMix.getTransition().setIndex(tempClips.size() - 1);
            videoMix.getTransition().setSpeed(videoMix.getPlaySpeedOrOne());
        }

        // trimIn becomes the larger of the old entry's trimIn and the clip's duration. The display
        // duration is trimIn / speed, so 8000 at speed 2 gives 4000.
        if (index < 0 || index >= clips.size() || clips.get(index) == null ||
                clips.get(index).getTrimIn() <= clip.getDuration()) {
            videoMix.setTrimIn(clip.getDuration());
        } else {
            videoMix.setTrimIn(clips.get(index).getTrimIn());
        }
        videoMix.setDisplayDuration((long) (videoMix.getTrimIn() / videoMix.getPlaySpeedOrOne()));
        videoMix.setDisplayDurationValue((long) (videoMix.getTrimIn() / videoMix.getPlaySpeedOrOne()));


        // Whenever the editor reports a play duration above -1 for this index, it replaces the
        // computed value.
        if (editor != null) {
            long playDuration = getClipPlayDuration(editor, index);
            if (playDuration > -1) {
                videoMix.setDisplayDuration(playDuration);
                videoMix.setDisplayDurationValue(playDuration);
            }
        }

        notifyClipsChanged();
    }

    /**
     * A move keeps the total length, so no max play duration refresh follows.
     */
    private boolean moveClipInEditor(int originIndex, int targetIndex) {
        if (editor == null) {
            return false;
        }

        int ret = editor.moveClip(originIndex, targetIndex);


        return ret == 0;
    }

    /**
     * Null values are dropped. On the main thread setValue delivers at once; elsewhere postValue
     * queues delivery to the main thread, so getValue may not show the new value right away.
     */
    protected <T> void postValue(T data, MutableLiveData<T> liveData) {
        if (data == null) {
            return;
        }

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            liveData.setValue(data);
        } else {
            liveData.postValue(data);
        }
    }

    /**
     * The clip's current start and duration are read first; then the recorded values are written
     * back onto the same Clip and sent to the editor at the recorded index.
     */
    public void applyDurationChange(ObjectInfo info) {
        if (info == null || info.position < 0) {
            return;
        }

        if (!(info.data instanceof Clip)) {
            return;
        }

        if (editor == null) {
            return;
        }

        Clip clip = (Clip) info.data;
        long originStart = clip.getStartTime();
        long originEnd = clip.getDuration();

        //restore the original
        clip.setStartTime(info.requestCode);
        clip.setDuration(info.resultCode);

        modifyClipDuration(info.position, clip, originStart, originEnd);
    }

    /**
     * The deleted clip is re-inserted at its old index, and if it carried a transition that
     * transition is added back.
     */
    public void applyDelete(ObjectInfo info) {
        if (editor == null) {
            return;
        }
        //restore logic for delete
        if (info == null || !(info.data instanceof ClipEditInfo)) {
            return;
        }

        ClipEditInfo clipEditInfo = (ClipEditInfo) info.data;
        Clip clip = clipEditInfo.getClip();

        addClipToEditor(clip, info.position);

        VideoTransitionModel transitionModel = clipEditInfo.getTransition();

        if (transitionModel != null) {
            addTransition(transitionModel);
        }
    }

    /**
     * Pauses, then splits the first clip whose id equals splitClip's id at splitTime. If the
     * editor rejects the split, only a toast is shown. If no clip matches, only the clip list is
     * re-posted.
     */
    public void splitClip(ClipEditInfo splitClip, long splitTime) {
        if (editor != null && editor.isPlaying()) {
            pausePlayback();
        }

        if (splitClip == null) {
            return;
        }

        int index = 0;
        for (ClipEditInfo current : clips) {
            if (!TextUtils.equals(current.getId(), splitClip.getId())) {
                index++;
                continue;
            }

            if (!addSplitToEditor(index, splitTime)) {
                ToastUtils2.getInstance().show(context, R.string.editor_split_failed);
                return;
            }

            recordSplit(index);

            float currentSpeed = getClipSpeedOf(current);

            // The second half starts at (trimOut + splitTime) × speed; for example, trimOut 1000,
            // split 3000 and speed 2 give 8000.
            long clipStart = (long) ((current.getTrimOut() + splitTime) * currentSpeed);

            long curClipOffset = computeClipOffset(splitTime, current, currentSpeed, clipStart);

            ClipEditInfo nextClip = new ClipEditInfo(current.getId(),
                    clipStart,
                    curClipOffset,
                    current.getTrimOut() + splitTime,
                    current.getTimelineDuration() - splitTime,
                    current.getRawPlaySpeed(),
                    current.getRotation());

            // Both halves point at the same Clip object until the list is rebuilt from the editor.
            nextClip.setClip(current.getClip());

            // The first half is shortened to splitTime on the shared Clip, and its trimIn becomes
            // splitTime × speed.
            current.getClip().setDuration(splitTime);
            current.setDisplayDurationValue(splitTime);
            current.setTrimIn((long) (splitTime * currentSpeed));
            current.setTimelineDuration(splitTime);

            VideoTransitionModel originModel = current.getTransition();

            // the transition moves from the first half to the new second half
            current.setTransition(null);

            if (originModel != null) {

                // In both branches the transition index moves up by one. Only when the new second
                // half is not short-headed is the transition attached to it and added again in the
                // editor.
                if (nextClip.isShortHead()) {
                    originModel.setIndex(originModel.getIndex() + 1);
                    originModel.setSpeed(getClipSpeedOf(nextClip));
                } else {
                    originModel.setIndex(originModel.getIndex() + 1);
                    originModel.setSpeed(getClipSpeedOf(nextClip));
                    nextClip.setTransition(originModel);
                    addTransition(originModel);
                }

            }

            clips.add(index + 1, nextClip);

            // The list is then rebuilt from the editor; insertClipState reads this edited list by
            // index for ids, source durations and trimIn.
            refreshAndNotify(true);

            break;
        }

        notifyClipsChanged();
    }

    /**
     * applyAddVideo checks that data is a Clip but undoes the add using only the index.
     */
    public void recordAddVideo(Clip clip, int index) {
        if (undoOperations == null) {
            undoOperations = new ArrayList<>();
        }

        ObjectInfo info = new ObjectInfo();
        info.position = index;
        info.data = clip;

        OperationInfo operation = new OperationInfo(OperationType.ADD_VIDEO, info);
        undoOperations.add(operation);

        applyAutoTransitions(true);
    }

    /**
     * Clears the editing and previewing flags on each clip's transition; clips without a
     * transition are skipped.
     */
    public void clearTransitionFlags() {
        for (ClipEditInfo info : clips) {
            VideoTransitionModel model = info.getTransition();
            if (model != null) {
                model.setEditing(false);
                model.setPreviewing(false);
            }
        }
    }

    /**
     * Commits the pending session edits when not canceled, or reverts them when canceled. Then
     * rebuilds the list and posts the outcome to exportLiveData; the return value is false in
     * every case.
     */
    public boolean finishEdit(boolean canceled) {
        commitOperations(false, !canceled);
        refreshClips();
        postValue(!canceled, exportLiveData);
        return false;
    }

    /**
     * Creates the thread and handler on first use; after release both are null, and the next call
     * starts a new thread.
     */
    protected Handler getHandler() {
        if (handler == null) {
            handlerThread = new HandlerThread(getThreadName());
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    public void updateMaxPlayDuration(boolean isPreview) {
        if (editor != null) {
            // preview plays the whole video, otherwise at most 60 seconds
            editor.setMaxPlayDuration(isPreview ? editor.getDuration() : 60000L);
        }
    }

    /**
     * previewClips are those built by the last setClips call, or an empty array if there was none.
     */
    @Override
    public void setEditor(IEditor editor) {
        this.editor = editor;
        onClipsLoaded(getPreviewClips());
    }

    /**
     * Caps at 60000 ms whatever the preview mode and, unlike getDisplayDuration, does not refresh
     * cachedDuration.
     */
    public long getPreviewDuration() {

        if (editor != null) {
            return editor.getDuration() > 60000L ? 60000L :
                    editor.getDuration();
        }

        return cachedDuration;
    }

    /**
     * setClipSpeed both applies and records the change; transitions are rebuilt only after it
     * succeeds.
     */
    public boolean changeSpeed(int targetIndex, float speed) {
        boolean changed = setClipSpeed(targetIndex, speed);
        if (!changed) {
            return false;
        }

        rebuildTransitions();

        return true;
    }

    /**
     * Clamps to the display duration before publishing; outside preview, 70000 becomes 60000. The
     * position and the progress fractions are then updated.
     */
    public long updateTimestamp(long position) {
        long adjusted = position;


        Log.e("EditorViewModel", "updateTimestamp current=" + position);

        if (position > getDisplayDuration()) {
            adjusted = getDisplayDuration();

            Log.e("EditorViewModel", "updateTimestamp exceed allDuration=" + cachedDuration);
        }

        postValue(adjusted, positionLiveData);
        updateProgress(adjusted);

        return adjusted;
    }

    /**
     * Messages carry position 0; a null message is still posted because only the ObjectInfo is
     * checked.
     */
    public void publishMessage(String message) {
        ObjectInfo info = new ObjectInfo();
        info.vid = message;
        info.position = 0;

        postValue(info, notifyLiveData);
    }

    /**
     * Restores the speed that recordSpeed saved; a negative index or a non-positive speed is
     * ignored.
     */
    public void applySpeed(ObjectInfo info) {
        if (info == null) {
            return;
        }

        int playType = info.position;
        if (playType < 0) {
            return;
        }

        float speed = info.speed;
        if (speed <= 0) {
            return;
        }

        applyClipSpeed(playType, speed);
    }

    /**
     * Undoes a split by removing it between the clip at position and the next one.
     */
    public void applySplit(ObjectInfo info) {
        if (info == null) {
            return;
        }

        int playType = info.position;
        if (playType < 0) {
            return;
        }

        if (editor == null) {
            return;
        }

        removeSplit(playType, playType + 1);
    }

    /**
     * The editor insert comes first. Only on success is the local entry added and the list
     * rebuilt; otherwise a toast is shown.
     */
    public boolean insertClip(Clip clip, int index) {
        boolean ret = addClipToEditor(clip, index);
        if (ret) {
            insertClipState(clip, index);
            refreshAndNotify(false);
            return true;
        } else {

            ToastUtils2.getInstance().show(context, R.string.can_not_insert);
        }

        return false;
    }

    /**
     * Walks the clips and subtracts each editor play duration until the position falls inside one;
     * clips that report -1 are skipped. Example: with durations 5000 and 3000, the value 6000 maps
     * to 5000 + 1000 = 6000, while 9000 runs past both and returns their total, 8000.
     */
    public long getTimelinePosition(long clipPosition) {
        int clipCount = clips.size();

        long playPosition = 0;
        long current = clipPosition;

        for (int index = 0; index < clipCount; index++) {
            if (editor == null) {
                break;
            }

            long playDuration = getClipPlayDuration(editor, index);

            if (playDuration != -1) {

                current = current - playDuration;
                if (current < 0) {
                    playPosition += clipPosition;
                    break;
                }

                playPosition += playDuration;
                clipPosition = current;
            }

        }

        return playPosition;
    }

    /**
     * Moves the clip from the recorded target index back to its original index.
     */
    public void applyExchange(ObjectInfo info) {
        if (editor == null) {
            return;
        }

        if (info == null || info.code < 0 || info.position < 0) {
            return;
        }

        moveClipInEditor(info.code, info.position);
    }

    /**
     * The full editor duration, without the 60000 ms cap.
     */
    public long getTotalDuration() {
        return editor != null ? editor.getDuration() : cachedDuration;
    }

    /**
     * Turns every TextEditorBean into a StickerFilter on the editor, then caches the beans
     * together with jsonPath. Text beans are rendered to a bitmap file in the compose directory,
     * named by the bean's hash code; sticker beans use the image files in their sticker directory.
     * A failed save or an unlistable sticker directory returns at once, so later beans are not
     * applied and nothing is cached.
     */
    public void applyStickers(String jsonPath) throws IOException {
        if (editor == null) {
            return;
        }

        List<TextEditorBean> editorBeans = TextEditorFacade.getInstance().getAllBeans();

        // 12 dp of padding on each side is subtracted from the bean's width before the width
        // becomes a time span.
        int padding = AndroidUtils.dpToPx(BaseApp.getAppContext(), 12);

        for (TextEditorBean editorBean : editorBeans) {
            if (!editorBean.isSticker()) {
                Bitmap bitmap = TextEditorFacade.getInstance().getStickerView(editorBean).getBitmapFromView();
                String cachePath = VideoFileUtils.getComposeDir(VshowApplication.getAppContext()) + editorBean.hashCode();
                boolean success = BitmapUtils.saveBitmap(bitmap, cachePath, 100);
                if (!success) {
                    return;
                }

                StickerFilter stickerFilter = new StickerFilter(cachePath);
                stickerFilter.setPosition(editorBean.getPercentCenterPoint().x, editorBean.getPercentCenterPoint().y);
                stickerFilter.setRotation(editorBean.getDegree());
                stickerFilter.setScale(editorBean.getScaleX(), editorBean.getScaleY());
                stickerFilter.setZOrder(editorBean.getEditPosition());

                // Pixel positions map to time by their share of the parent width. Example: a 1000
                // px parent, left 250, width 524, padding 24 px and a 20000 ms duration give a
                // start of 5000 and an end of 476 × 20 + 5000 = 14520. The end is then capped at
                // the display duration.
                int leftTime = (int) (editorBean.getEditLeft() * getDisplayDuration() * 1.0F / editorBean.getEditParentWidth());

                int endTime = (int) ((editorBean.getEditWidth() - padding * 2) * getDisplayDuration() * 1.0F
                        / editorBean.getEditParentWidth()) + leftTime;
                if (endTime > getDisplayDuration()) {
                    endTime = (int) getDisplayDuration();
                }

                editor.setSticker(stickerFilter, leftTime, endTime);

                editorBean.setTextBitmapPath(cachePath);
                editorBean.setStartTime(leftTime);
                editorBean.setEndTime(endTime);
            } else {
                String[] paths = listStickerFiles(editorBean.getStickerPath());
                if (paths == null) return;

                StickerFilter stickerFilter = new StickerFilter(paths);

                stickerFilter.setBackStickerId(editorBean.getStickerId());
                stickerFilter.setPosition(editorBean.getPercentCenterPoint().x, editorBean.getPercentCenterPoint().y);
                stickerFilter.setRotation(editorBean.getDegree());
                stickerFilter.setScale(editorBean.getScaleX(), editorBean.getScaleY());
                stickerFilter.setZOrder(editorBean.getEditPosition());

                int leftTime = (int) (editorBean.getEditLeft() * getDisplayDuration() * 1.0F / editorBean.getEditParentWidth());
                int endTime = (int) ((editorBean.getEditWidth() - padding * 2) * getDisplayDuration() * 1.0F
                        / editorBean.getEditParentWidth()) + leftTime;
                if (endTime > getDisplayDuration()) {
                    endTime = (int) getDisplayDuration();
                }

                editor.setSticker(stickerFilter, leftTime, endTime);
                editorBean.setStartTime(leftTime);
                editorBean.setEndTime(endTime);
                // More than two image files mark the sticker as dynamic.
                editorBean.setDynamicSticker(paths.length > 2);
            }
        }

        VideoEditorBean videoEditorBean = new VideoEditorBean();
        videoEditorBean.setJsonPath(jsonPath);
        videoEditorBean.setTextEditorBeanList(editorBeans);
        VideoEditorCache.getInstance().addEditor(videoEditorBean);
    }


    /**
     * hasNext true (the transition was added) removes it through applyTransitionLocally; false
     * adds the recorded transition again.
     */
    public void applyTransitionOperation(ObjectInfo info) {
        if (editor == null) {
            return;
        }

        if (info == null) {
            return;
        }

        if (!(info.data instanceof VideoTransitionModel)) {
            return;
        }

        if (info.hasNext) {
            applyTransitionLocally((VideoTransitionModel) info.data);
        } else {
            addTransition((VideoTransitionModel) info.data);
        }
    }


    /**
     * Pushes trims made on the ClipEditInfo list into the editor, clip by clip. A clip is updated
     * when its trimOut differs from the clip start, or when its timeline duration differs from the
     * clip duration.
     */
    public void syncClipsToEditor() {
        long duration = 0;
        int index = 0;
        for (ClipEditInfo video : getClips()) {
            Clip clip = video.getClip();
            if (video.getTrimOut() != clip.getStartTime() ||
                    clip.getDuration() != video.getTimelineDuration()) {
                long originStart = clip.getStartTime();
                long originEnd = clip.getDuration();
                // Values are scaled back to source time by speed, and 1000 ms is added when the
                // head carries a transition; timeline 3000 at speed 2 with a head transition gives
                // a duration of 7000.
                long currentStart = (long) (video.getTrimOut() * clip.getPlaySpeed());
                long currentEnd = (long) (video.getTimelineDuration() * clip.getPlaySpeed() +
                        (clip.isHeadHasTransition() ? 1000 : 0));
                boolean startChanged = currentStart != originStart;
                boolean endChanged = currentEnd != originEnd;

                boolean hasChanged = false;
                if (startChanged) {
                    clip.setStartTime(currentStart);
                    clip.setDuration(currentEnd);
                    hasChanged = true;
                } else if (endChanged) {
                    clip.setDuration(currentEnd);
                    hasChanged = true;
                }

                // Each successful change is recorded. The playhead then moves to the clip's start
                // if its start changed, otherwise to its end, measured from the played time of the
                // earlier clips held in duration.
                if (hasChanged && modifyClipDuration(index, clip, originStart, originEnd)) {
                    recordDurationChange(index, clip, originStart, originEnd);

                    if (startChanged) {
                        seekAndUpdate(duration);
                    } else {
                        seekAndUpdate((long) (duration + clip.getDuration() / clip.getPlaySpeed()));
                    }
                }
            }

            // Played time is accumulated after any change, so later seeks use the updated lengths.
            duration = (long) (duration + clip.getDuration() / clip.getPlaySpeed());
            index++;
        }

        refreshClips();

    }

    /**
     * transition -1 removes video's transition; any other value adds that transition after the
     * clip at index. A short-headed video is left alone, and both paths record into the pending
     * list.
     */
    public void applyTransition(ClipEditInfo video, int transition, int index, boolean canceled) {
        if (video == null) {
            Log.e("EditorViewModel", "invalid parameter, video is null");
            return;
        }

        VideoTransitionModel videoTransitionModel;

        videoTransitionModel = video.getTransition();

        if (video.isShortHead()) {
            Log.w("EditorViewModel", "applyTransition, video duration=" + video.getDisplayDuration());
            return;
        }
        if (transition == -1) {
            if (videoTransitionModel != null) {
                // canApplyTransition itself removes the transition in the editor; if it fails,
                // nothing else changes.
                if (!canApplyTransition(index, videoTransitionModel.getTrackType())) {
                    ToastUtils2.getInstance().show(context, R.string.toast_remove_transition_failed);
                    return;
                }

                recordTransition(index, videoTransitionModel,
                        false, false);

                video.setTransition(null);

                rebuildTransitions();

                // Plays from 2000 ms before the end of clip index and pauses 4000 ms later, which
                // shows about 2000 ms past the boundary.
                seekAfterTransition(index, 2000);

                cancelPendingPause();
                postPauseDelayed(4000);
            }
        } else {
            videoTransitionModel = new VideoTransitionModel(transition);
            videoTransitionModel.setIndex(index);
            videoTransitionModel.setSpeed(getClipSpeedOf(video));

            if (!addTransition(videoTransitionModel)) {
                ToastUtils2.getInstance().show(context, R.string.toast_add_transition_failed);
                return;
            }

            video.setTransition(videoTransitionModel);

            // On the add path the preview seek happens only when canceled is true.
            if (canceled) {
                seekAfterTransition(index, 2000);
            }

            recordTransition(index, videoTransitionModel, true, false);
            rebuildTransitions();
        }

        publishTransitionIds();
    }

    /**
     * Seeks 3000 ms before the end, or to 0 for videos shorter than that.
     */
    public void seekToEnd() {
        long time = Math.max(0, getDisplayDuration() - 3000);
        seekToPosition(time, 0);
        updateProgress(time);
    }

    /**
     * Returns 1 when there is no clip at position or no clip after it, 2 when either of them is
     * short-headed, and 0 otherwise.
     */
    public int getTransitionType(int position) {
        ClipEditInfo current = getClipAt(position);
        if (current == null) {
            return 1;
        }

        ClipEditInfo next = getClipAt(position + 1);
        if (next == null) {
            return 1;
        }

        int type = 0;
        if (current.isShortHead() || next.isShortHead()) {
            type = 2;
        }

        return type;
    }

    public long getClipPosition(int playType, long position) {
        return getPositionInClip(playType, position, false);
    }

    /**
     * Converts a position inside clip targetIndex into timeline time: the display durations of
     * earlier clips plus rawPosition divided by the clip's speed. An earlier clip of 4000 and a
     * raw 2000 at speed 2 give 5000. With china true, the previous clip's transition duration is
     * added as well; an index past the list logs and returns the sum so far.
     */
    public long getPositionInClip(int targetIndex, long rawPosition, boolean china) {
        long duration = 0;
        long adjusted = 0;

        for (int index = 0; index <= targetIndex; index++) {
            if (index >= clips.size()) {
                Log.e("EditorViewModel", "IndexOutOfBoundsException currentIndex=" + targetIndex +
                        ", clipSize=" + clips.size());
                break;
            }

            ClipEditInfo clip = clips.get(index);
            long clipSpan = clip.getDisplayDuration();

            if (index != targetIndex) {
                duration += clipSpan;
            } else {
                if (china) {
                    Log.e("EditorViewModel", "currentPosition(" + rawPosition + ") > showDuration(" + clipSpan + ")");
                    duration += adjusted;
                }

                duration = (long) (duration + rawPosition / getClipSpeedOf(clip));
            }

            // Kept for the next pass, so the target clip sees the transition duration of the clip
            // before it.
            adjusted = clip.getTransitionDuration();
        }

        return duration;
    }

    /**
     * Retries up to 10 times until the editor returns 0, then marks the seek as active when pos
     * equals the display duration exactly. Unlike seekToPosition, it does not clamp pos.
     */
    public void seekTo(long pos) {
        if (editor == null) {
            return;
        }

        for (int i = 0; i < 10; i++) {
            if (editor.seek(pos) == 0) {
                break;
            }
        }

        setSeekActive(pos == getDisplayDuration());
    }

    /**
     * Removes transitions that no longer fit. This covers a clip with a head or tail transition
     * that plays under 2000 ms (3000 ms at speed 2 plays 1500), and a clip with a tail transition
     * that is last or is followed by such a short clip. Each removal is recorded into the list
     * chosen by isUndo.
     */
    public void applyAutoTransitions(boolean isUndo) {
        if (editor == null) {
            return;
        }

        Clip[] subtitles = editor.getAllClips();
        if (subtitles == null || subtitles.length == 0) {
            return;
        }

        int limit = subtitles.length;
        for (int index = 0; index < limit; index++) {
            Clip clip = subtitles[index];

            Clip next = index + 1 < limit ? subtitles[index + 1] : null;
            if ((clip.isHeadHasTransition() || clip.isTailHasTransition())
                    && clip.getDuration() / clip.getPlaySpeed() < 2000) {
                applyTransitionToClip(isUndo, clip, index);
            } else if (clip.isTailHasTransition() && (next == null
                    || (next.isHeadHasTransition() || next.isTailHasTransition())
                    && next.getDuration() / next.getPlaySpeed() < 2000)) {
                applyTransitionToClip(isUndo, clip, index);
            }
        }

    }

    /**
     * Clamps to the range from 0 to the display duration, so -50 seeks to 0; seekType is passed to
     * the editor unchanged and the seek is not retried.
     */
    public void seekToPosition(long seekPosition, int seekType) {
        if (editor == null) {
            return;
        }

        if (seekPosition < 0) {
            seekPosition = 0;
        } else if (seekPosition > getDisplayDuration()) {
            seekPosition = getDisplayDuration();
        }

        editor.seek(seekPosition, seekType);

        setSeekActive(seekPosition == getDisplayDuration());
    }

    /**
     * When not negative, pendingTransitionIndex has to name an existing clip, because getClipAt's
     * result is used directly.
     */
    public void finishTransitionEdit() {
        if (pendingTransitionIndex >= 0) {
            VideoTransitionModel transitionModel = getClipAt(pendingTransitionIndex).getTransition();
            if (transitionModel != null && transitionModel.isEditing()) {
                transitionModel.setEditing(false);
                transitionModel.setPreviewing(false);
            }

            resetTransitionIndex();
        }
    }

    /**
     * Created on first call; after clearLoadingLiveData, the next call returns a new instance that
     * earlier observers are not attached to.
     */
    public MutableLiveData<Boolean> getLoadingLiveData() {
        if (loadingLiveData == null) {
            loadingLiveData = new MutableLiveData<>();
        }
        return loadingLiveData;
    }

    /**
     * Sums the play durations of clips 0 through transitionPosition, which is the end of that
     * clip, and seeks seekOffset before it. Durations 5000 and 4000 with position 0 and offset
     * 2000 seek to 3000. The clip index is then stored and playback resumed.
     */
    public void seekAfterTransition(int transitionPosition, long seekOffset) {
        if (editor == null) {
            return;
        }

        Clip[] clips = editor.getAllClips();
        long duration = 0;
        if (clips != null) {
            for (int i = 0; i < clips.length; i++) {
                if (i <= transitionPosition) {
                    long playDuration = getClipPlayDuration(editor, i);
                    duration += playDuration;
                } else {
                    break;
                }
            }
        }

        seekToPosition(duration - seekOffset, 0);
        setSeekClipIndex(transitionPosition);
        resumePlayback();
    }

    /**
     * Setting the loop also drops any pending transition index.
     */
    public void setLoop(boolean loop) {
        this.loopEnabled = loop;
        resetTransitionIndex();
    }

    /**
     * The pause runs on the handler thread; two posts without cancelPendingPause in between queue
     * two pauses.
     */
    public void postPauseDelayed(long delayMillis) {
        getHandler().postDelayed(pauseRunnable, delayMillis);
    }

    public void setGuideVisible(boolean isVisible) {
        postValue(isVisible, stickerVisibleLiveData);
    }

    /**
     * Does nothing if the handler was never created, so no thread is started just to cancel.
     */
    public void cancelPendingPause() {
        if (handler != null) {
            getHandler().removeCallbacks(pauseRunnable);
        }
    }

    /**
     * Adopts the editor's clip array; a null array changes nothing. With needsInsert, the
     * ClipEditInfo list is rebuilt in tempClips and swapped in, optionally reported to
     * onClipsLoaded, and the transitions rebuilt. For any non-null array the preview copy is
     * rebuilt and false posted to refreshLiveData.
     */
    public void setClips(Clip[] clips, boolean needsInsert, boolean applyNow) {
        if (clips == null) {
            return;
        }

        this.allClips = clips;
        if (needsInsert) {
            tempClips.clear();
            int index = 0;
            for (Clip clip : clips) {
                insertClipState(clip, index);
                index++;
            }

            this.clips.clear();
            this.clips.addAll(tempClips);


            if (applyNow && editor != null) {
                onClipsLoaded(clips);


            }

            rebuildTransitions();
        }

        rebuildPreviewClips();
        postValue(false, refreshLiveData);
    }

    /**
     * Drops pending pauses and stops the thread; the editor and the LiveData fields stay as they
     * are.
     */
    @Override
    public void release() {

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }


    /**
     * Checks the index against the local list, then removes the clip in the editor and from the
     * list. The removal is recorded so undo can re-insert it, and the selection is cleared because
     * indices shift.
     */
    public void deleteClip(int index) {
        if (index < 0 || index >= getClipCount() || editor == null) {

            Log.e("EditorViewModel", "delete clip , invalid index, use the mEditor.getCurrentWindowIndex");
            return;
        }

        if (!removeClipAt(index)) {

            ToastUtils2.getInstance().show(context, R.string.delete_failed);
            return;
        }

        ClipEditInfo clip = clips.remove(index);
        recordDelete(index, clip);

        selectedClipIndex = -1;

        refreshAndNotify(false);
        notifyClipsChanged();
    }

    /**
     * The clip's duration divided by the given speed, or 0 for an index outside the list or a
     * missing Clip.
     */
    public long getClipDurationAt(int targetIndex, float playSpeed) {
        if (targetIndex < 0 || (targetIndex > clips.size() - 1) ||
                clips.get(targetIndex) == null || clips.get(targetIndex).getClip() == null) {
            return 0;
        }

        Clip clip = clips.get(targetIndex).getClip();
        return (long) (clip.getDuration() / playSpeed);
    }

    /**
     * Leaving preview past 60000 ms jumps to 60000 and marks the seek as active, because the
     * capped play length ends there.
     */
    public void setPreviewMode(boolean preview) {
        this.previewMode = preview;

        if (editor != null) {
            postValue(editor.getCurrentPlayTime(), positionLiveData);

            updateMaxPlayDuration(preview);

            if (!preview && editor.getCurrentPlayTime() > 60000L) {

                editor.seek(60000L, 0);
                setSeekActive(true);
            }
        }
    }

    /**
     * The clip duration divided by unit; 4500 ms with unit 1000 gives 4.5. An out-of-range index
     * gives 0.
     */
    public float getClipSpeedRatio(int targetIndex, int unit) {
        if (targetIndex < 0 || (targetIndex > clips.size() - 1) ||
                clips.get(targetIndex) == null || clips.get(targetIndex).getClip() == null) {
            return 0;
        }

        Clip clip = clips.get(targetIndex).getClip();
        return clip.getDuration() * 1.0f / (unit * 1.f);
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    /**
     * Empty here; setEditor and setClips call it, and subclasses can override it.
     */
    public void onClipsLoaded(Clip[] clips) {

    }

    /**
     * Posts the current elapsedRealtime, not a playback position.
     */
    public void updatePositionTime() {
        postValue(SystemClock.elapsedRealtime(), seekPositionLiveData);
    }


    public boolean isInPreview() {
        return previewMode;
    }

    /**
     * A value equal to the current one is not posted. The comparison uses getValue, which can lag
     * behind a postValue still pending from another thread.
     */
    public void setFocusState(Boolean isVisible) {
        if (Objects.equals(isVisible, focusLiveData.getValue())) {
            return;
        }

        postValue(isVisible, focusLiveData);
    }

    public void togglePlaybackDefault() {
        togglePlayback(0, false);
    }

    public boolean isPlaying() {
        if (editor == null) {
            return false;
        }

        return editor.isPlaying();
    }

    public void setTrimState(Boolean activated) {
        if (Objects.equals(activated, trimLiveData.getValue())) {
            return;
        }

        postValue(activated, trimLiveData);
    }

    /**
     * Pauses when playing; otherwise chooses how to start. With autoPause and a playbackTime
     * within 50 ms of cachedDuration, startPlayback is used. A pending resume plays and seeks to
     * the mapped position. In loop mode playback plays again if the last seek reached the end and
     * resumes otherwise. The default resumes and falls back to play when resume returns -1.
     */
    public void togglePlayback(long playbackTime, boolean autoPause) {
        if (editor == null) {
            return;
        }

        if (editor.isPlaying()) {
            editor.pause();
            setPlaying(false);
        } else {
            Boolean stop = seekActiveLiveData.getValue();
            Boolean loop = loopingLiveData.getValue();

            if (autoPause && playbackTime > cachedDuration - 50) {
                startPlayback();
            } else if (needsResume) {
                long playTime = getTimelinePosition(playbackTime);
                needsResume = false;


                editor.play();
                editor.seek(playTime);

            } else if (loop != null && loop) {
                if (stop != null && stop) {

                    editor.play();
                } else {

                    editor.resume();
                }
            } else {
                if (editor.resume() == -1) {
                    editor.play();
                }
            }

            // The playing state is posted whatever the editor calls returned.
            setPlaying(true);
        }
    }

    /**
     * Undoes one back step in order: focus, then fullscreen, then trim state. When none applies,
     * or canceled is false, canceled goes to pendingPlayLiveData through setValue, so this must
     * run on the main thread.
     */
    public void handleBack(boolean canceled) {
        if (canceled
                && focusLiveData.getValue() != null && focusLiveData.getValue()) {
            /*
             * 焦点框取消
             */
            pausePlayback();
            setFocusState(false);
        } else if (canceled
                && fullscreenLiveData.getValue() != null && fullscreenLiveData.getValue()) {
            /*
             * 全屏取消
             */
            setFullscreenState(false);
        } else if (canceled
                && trimLiveData.getValue() != null && !trimLiveData.getValue()) {
            /*
             * 裁剪取消
             */
            setTrimState(true);
        } else {
            pendingPlayLiveData.setValue(canceled);
        }
    }

    /**
     * Refreshes cachedDuration from the editor and returns it, capped at 60000 ms outside preview;
     * with no editor the last cached value is returned.
     */
    public long getDisplayDuration() {

        if (editor != null) {
            cachedDuration = editor.getDuration();

            if (previewMode) {
                return cachedDuration;
            }

            if (cachedDuration > 60000L) {
                return 60000L;
            }
        }

        return cachedDuration;
    }

    /**
     * Both indices must lie within the local list; the editor move comes first, and the local list
     * changes only if it succeeds.
     */
    public void moveClipTo(int originIndex, int targetIndex) {
        if (originIndex < 0 || targetIndex < 0
                || originIndex >= getClipCount()
                || targetIndex >= getClipCount()) {
            Log.e("EditorViewModel", "originIndex " + originIndex + " or targetIndex " + targetIndex + " is invalid");
            return;
        }

        boolean success = moveClipInEditor(originIndex, targetIndex);
        if (!success) {
            return;
        }

        recordExchange(originIndex, targetIndex);


        // Remove and then insert, so moving 0 to 2 turns A, B, C into B, C, A.
        final ClipEditInfo drag = clips.remove(originIndex);
        clips.add(targetIndex, drag);

        refreshAndNotify(false);
        notifyClipsChanged();
    }

    public void setFullscreenState(boolean activated) {
        if (Objects.equals(activated, fullscreenLiveData.getValue())) {
            return;
        }

        postValue(activated, fullscreenLiveData);
    }


    public void setGuide(IEditorGuide guide) {
        this.guide = guide;
    }

    public void setReady() {
        postValue(true, readyLiveData);
    }

    /**
     * Uses setValue, so callers, including seekTo and seekToPosition, must be on the main thread.
     */
    public void setSeekActive(boolean isSeeking) {
        seekActiveLiveData.setValue(isSeeking);
    }

    public void setLooping(boolean isLooping) {
        loopingLiveData.setValue(isLooping);
    }

    public Clip[] getPreviewClips() {
        return previewClips;
    }

    public void setPlaying(boolean isPlaying) {
        postValue(isPlaying, playingLiveData);
    }

    public int getClipCount() {
        return clips.size();
    }

    /**
     * Removes the transition filter of the given track type at index in the editor and reports
     * whether that succeeded; callers rely on this removal.
     */
    public boolean canApplyTransition(int index, String type) {
        return editor != null && editor.removeTransitionFilter(index, type) == 0;
    }

    public void setRotationValue(float rotationValue) {
        postValue(rotationValue, rotationLiveData);
    }

    public MutableLiveData<Boolean> getClipsEmptyLiveData() {
        return clipsEmptyLiveData;
    }

    public long getTimelineOffset() {
        return timelineOffset;
    }

    public void resetTransitionIndex() {
        pendingTransitionIndex = -1;
    }

    public void setSelectedClipIndex(int mSelectedClip) {
        this.selectedClipIndex = mSelectedClip;
    }

    public MutableLiveData<Integer> getTabLiveData() {
        return tabLiveData;
    }

    public MutableLiveData<Long> getPositionLiveData() {
        return positionLiveData;
    }

    public LiveData<List<AnimationEffectInfo>> getAnimationEffectsLiveData() {
        return animationEffectsLiveData;
    }

    public MutableLiveData<Boolean> getStickerVisibleLiveData() {
        return stickerVisibleLiveData;
    }

    public MutableLiveData<Float> getClipProgressLiveData() {
        return clipProgressLiveData;
    }

    public MutableLiveData<Boolean> getFocusLiveData() {
        return focusLiveData;
    }

    public MutableLiveData<List<ClipEditInfo>> getClipsLiveData() {
        return clipsLiveData;
    }

    public MutableLiveData<Boolean> getTrimLiveData() {
        return trimLiveData;
    }

    public void setAnimationEffects(ArrayList<AnimationEffectInfo> effects) {
        postValue(effects, animationEffectsLiveData);
    }

    public void setSubtitles(List<ClipSegment> subtitles) {

        postValue(subtitles, subtitlesLiveData);
    }

    public LiveData<ObjectInfo> getNotifyLiveData() {
        return notifyLiveData;
    }

    /**
     * Writes pausedLiveData with setValue, so it must be called on the main thread.
     */
    public void setLoadingFlag(boolean isPaused) {
        pausedLiveData.setValue(isPaused);
    }

    public MutableLiveData<Boolean> getPendingPlayLiveData() {
        return pendingPlayLiveData;
    }

    public MutableLiveData<Boolean> getFullscreenLiveData() {
        return fullscreenLiveData;
    }

    public IEditorGuide getGuide() {
        return guide;
    }

    public MutableLiveData<Integer> getTabIndexLiveData() {
        return tabIndexLiveData;
    }

    public MutableLiveData<Long> getSeekPositionLiveData() {
        return seekPositionLiveData;
    }

    public LiveData<Boolean> getReadyLiveData() {
        return readyLiveData;
    }

    public MutableLiveData<Boolean> getSeekActiveLiveData() {
        return seekActiveLiveData;
    }

    public MutableLiveData<Float> getPlayProgressLiveData() {
        return playProgressLiveData;
    }

    public MutableLiveData<Boolean> getPlayingLiveData() {
        return playingLiveData;
    }

    public MutableLiveData<Float> getRotationLiveData() {
        return rotationLiveData;
    }

    /**
     * Null while nothing is selected, since getClipAt returns null for -1.
     */
    public ClipEditInfo getSelectedClip() {
        return getClipAt(selectedClipIndex);
    }

    public int getSelectedClipIndex() {
        return selectedClipIndex;
    }

    public void notifyClipsEmpty() {
        postValue(Boolean.TRUE, clipsEmptyLiveData);
    }

    public void clearLoadingLiveData() {
        loadingLiveData = null;
    }

    /**
     * Only updates the progress LiveData for that fraction of the total duration in preview, or of
     * the capped duration otherwise; the editor does not move.
     */
    public void seekToFraction(float fraction) {
        updateProgress((long) (fraction * (isInPreview() ? getTotalDuration() : getPreviewDuration())));
    }

    /*
     * decimal between 0 and 1
     */
    public void seekToRatio(float fraction, int seekType) {
        // A fraction of the display duration; 0.5 of 60000 ms seeks to 30000.
        seekToPosition((long) (fraction * getDisplayDuration()), seekType);
    }

    /**
     * Progress against the full and against the capped duration. A zero duration makes the float
     * division yield NaN or infinity rather than throw; setValue requires the main thread.
     */
    public void updateProgress(long pos) {

        playProgressLiveData.setValue(pos * 1.0f / getTotalDuration());
        clipProgressLiveData.setValue(pos * 1.0f / getPreviewDuration());
    }

    /**
     * Finds info by identity; if it is not in the list, the index ends up equal to the list size.
     * Returns the editor's play duration when it is positive, otherwise the stored display
     * duration.
     */
    public long getClipShowDuration(ClipEditInfo info) {
        if (info == null) {
            return 0;
        }

        int index = 0;
        for (ClipEditInfo current : clips) {
            if (current != info) {
                index++;
            } else {
                break;
            }
        }

        if (editor == null) {
            return info.getDisplayDuration();
        }

        long duration = getClipPlayDuration(editor, index);

        return duration <= 0 ? info.getDisplayDuration() : duration;
    }

    protected String getThreadName() {
        return "VideoEditThread";
    }

    /**
     * Returns the field itself, so changes made through it change this class's state.
     */
    public List<ClipEditInfo> getClips() {
        return clips;
    }

    public List<VideoTransitionModel> getTransitions() {
        return transitions;
    }

    public void setTabIndex(int index) {
        this.tabLiveData.setValue(index);
    }

    /**
     * Returns null for an index outside the list.
     */
    public ClipEditInfo getClipAt(int position) {
        ClipEditInfo clip = null;
        if (position >= 0 && position < clips.size()) {
            clip = clips.get(position);
        } else {
            new StringBuilder().append("getClip invalid parameter ").append(position);
        }

        return clip;
    }

    public MutableLiveData<List<ClipSegment>> getSubtitlesLiveData() {
        return subtitlesLiveData;
    }

    public MutableLiveData<Boolean> getExportLiveData() {
        return exportLiveData;
    }

    public int getPendingClipIndex() {
        return pendingClipIndex;
    }

    public void setTimelineOffset(long timelineOffset) {
        this.timelineOffset = timelineOffset;
    }

    /**
     * 0 without an editor, otherwise what the editor reports. Callers differ: some skip -1, and
     * getClipShowDuration falls back on any non-positive value.
     */
    private long getClipPlayDuration(IEditor editor, int currentIndex) {
        if (editor == null) {
            return 0;
        }

        return editor.getClipPlayDuration(currentIndex);
    }


    public void setCurrentIndex(int index) {
        postValue(index, tabIndexLiveData);
    }

    /**
     * Success is an editor return of 0.
     */
    private boolean addTransitionAt(int index, String trackType, int transitionType, long duration) {
        return editor != null && editor.addTransitionFilter(index, trackType, transitionType, duration) == 0;
    }

    private boolean addTransition(VideoTransitionModel transitionModel) {
        if (transitionModel == null) {
            return false;
        }

        return addTransitionAt(transitionModel.getIndex(), transitionModel.getTrackType(),
                transitionModel.getTransitionId(), transitionModel.getDuration());
    }

    /**
     * Removes the transition that info describes from the editor; used when undoing an added
     * transition.
     */
    private boolean applyTransitionLocally(VideoTransitionModel info) {
        return canApplyTransition(info.getIndex(), info.getTrackType());
    }

    /**
     * Posts the same list instance with setValue, so this runs on the main thread only.
     */
    private void notifyClipsChanged() {
        clipsLiveData.setValue(clips);
    }

    /**
     * Uses the speed cached on info. If that is not positive, the editor is asked for the speed at
     * info's position in the list, found by identity. Returns 1.0 with no editor, a null info, or
     * a non-positive speed from the editor.
     */
    public float getClipSpeedOf(ClipEditInfo info) {
        if (editor == null) {
            return 1.0f;
        }

        if (info == null) {
            return 1.0f;
        }

        float speed = info.getRawPlaySpeed();
        if (speed <= 0) {
            //get speed directly from editor if cached speed is invalid
            int index = 0;
            for (ClipEditInfo current : clips) {
                if (current != info) {
                    index++;
                } else {
                    break;
                }
            }

            if (editor == null) {
                return 1.0f;
            }

            speed = editor.getClipSpeed(index);
            if (speed <= 0) {
                return 1.0f;
            }
        }

        return speed;
    }

    /**
     * Removes the split between index and splitIndex in the editor and, on success, refreshes the
     * max play duration.
     */
    public boolean removeSplit(int index, int splitIndex) {
        if (editor == null) {
            return false;
        }

        int ret = editor.removeSplit(index, splitIndex);
        if (ret == 0) {
            updateMaxPlayDuration(previewMode);
        }

        return ret == 0;
    }


    /**
     * A negative position means the clip under the playhead. The old speed is read before the
     * change, so recordSpeed can restore it.
     */
    public boolean setClipSpeed(int position, float speed) {
        if (editor == null) {
            return false;
        }

        if (position < 0) {
            position = editor.getCurrentWindowIndex();
        }

        float oldSpeed = getClipSpeed(position);

        boolean success = applyClipSpeed(position, speed);
        if (success) {
            recordSpeed(position, oldSpeed);
        }

        return success;
    }

    /**
     * Rebuilds the local list from editor.getAllClips() and posts it; does nothing without an
     * editor.
     */
    public void refreshClips() {


        if (editor != null) {
            setClips(editor.getAllClips(), true, false);
            notifyClipsChanged();

        }
    }

    /**
     * The playing state is posted only when resume returns 0.
     */
    public void resumePlayback() {
        if (editor == null) {
            Log.e("EditorViewModel", "resumePlayer, mEditor is null");
            return;
        }

        if (editor.resume() == 0) {
            setPlaying(true);
        }
    }

    /**
     * Applies one transition after every clip except the last, skipping a clip whose next clip is
     * short-headed; each call records into the pending list.
     */
    public void applyTransitionToAll(int transition) {
        int size = clips.size();
        for (int index = 0; index < size - 1; index++) {
            ClipEditInfo toApply = clips.get(index);
            ClipEditInfo next = clips.get(index + 1);
            if (next.isShortHead()) {
                Log.e("EditorViewModel", "next video duration  too short.");
                continue;
            }

            applyTransition(toApply, transition, index, false);
        }

        rebuildTransitions();
    }

    /**
     * Sums the editor play durations of the clips before currentClipIndex, skipping negative
     * values. An index equal to the count sums them all; a larger one returns 0.
     */
    public long getClipsDuration(int currentClipIndex) {
        if (editor == null || currentClipIndex > getClipCount()) {
            return 0;
        }

        long duration = 0;
        for (int i = 0; i < currentClipIndex; i++) {
            long playDuration = getClipPlayDuration(editor, i);

            if (playDuration >= 0) {
                duration += playDuration;
            }
        }

        return duration;
    }

    /**
     * Only after a successful pause are the state posted and any delayed pause dropped.
     */
    public void pausePlayback() {
        if (editor == null) {
            Log.e("EditorViewModel", "mEditor is null");
            return;
        }

        if (editor.pause() == 0) {
            setPlaying(false);
            cancelPendingPause();
        }
    }

    /**
     * Uses play rather than resume; on success the seek-active and pending-resume flags are
     * cleared.
     */
    public void startPlayback() {
        if (editor == null) {
            Log.e("EditorViewModel", "play video, mEditor is null");
            return;
        }

        if (editor.play() == 0) {
            setPlaying(true);
            setSeekActive(false);
            needsResume = false;
        }
    }

    /**
     * Seeks to 0 before play; the playing state is posted only if play returns 0.
     */
    public void restartPlayback() {
        if (editor == null) {
            return;
        }

        seekTo(0);

        if (editor.play() == 0) {
            setPlaying(true);
        }
    }

    /**
     * Rewinds to 0 and pauses; the playing state is cleared even if the pause fails.
     */
    public void stopPlayback() {
        if (editor == null) {
            return;
        }

        seekTo(0);
        editor.pause();
        setPlaying(false);
    }

    /**
     * rotateClockwise supplies the new rotation from the ClipEditInfo; the old rotation is
     * recorded only after the editor accepts the change.
     */
    public void rotateCurrentClip() {
        if (editor == null) {
            return;
        }

        int index = editor.getCurrentWindowIndex();
        ClipEditInfo clipEditInfo = getClipAt(index);
        if (clipEditInfo != null) {
            float origin = clipEditInfo.getRotation();
            boolean ret = rotateClip(index, clipEditInfo.rotateClockwise());
            if (ret) {
                recordRotate(index, origin);
            }
        }
    }

    /**
     * Ignored while there is no editor.
     */
    public void setTransitionListener(IEditorTransitionListener listener) {
        if (editor != null) {
            editor.setTransitionListener(listener);
        }
    }

    /**
     * isUndo false settles the pending list: commit appends it to undoOperations, otherwise it is
     * replayed newest first to revert it and the playhead is put back. isUndo true with commit
     * false reverts and empties undoOperations; with commit true it only empties it.
     */
    public void commitOperations(boolean isUndo, boolean commit) {
        setTransitionListener(null);

        if (!isUndo) {
            int size = redoOperations == null ? 0 : redoOperations.size();
            if (size > 0) {
                if (commit) {
                    if (undoOperations == null) {
                        undoOperations = new ArrayList<>();
                    }

                    undoOperations.addAll(redoOperations);
                } else {
                    // Without an editor nothing is reverted, and the pending list is kept.
                    if (editor == null) {
                        return;
                    }

                    long current = editor.getCurrentPlayTime();
                    // Newest first, so each entry is undone on the state that it left behind.
                    for (int index = size - 1; index >= 0; index--) {
                        applyOperation(redoOperations.get(index));
                    }

                    seekToPosition(current, 0);
                    notifyClipsChanged();
                }

                redoOperations.clear();
            }

            refreshClips();
        } else {
            if (!commit) {
                int size = undoOperations == null ? 0 : undoOperations.size();
                if (size > 0) {
                    if (editor == null) {
                        return;
                    }

                    long current = editor.getCurrentPlayTime();
                    // reset before replaying; undoing an added video sets it again
                    this.skipSeek = false;
                    for (int index = size - 1; index >= 0; index--) {
                        applyOperation(undoOperations.get(index));
                    }

                    refreshClips();
                    seekAndUpdate(skipSeek ? 0 : current);
                    skipSeek = false;
                    notifyClipsChanged();
                    undoOperations.clear();
                    return;
                }
            } else {
                if (undoOperations != null) {
                    undoOperations.clear();
                }
            }

            refreshClips();
        }
    }

    public void setSeekClipIndex(int index) {
        pendingClipIndex = index;
    }

    public MutableLiveData<Boolean> getRefreshLiveData() {
        return refreshLiveData;
    }

    /**
     * On success skipSeek is set, and commitOperations reads it after the replay.
     */
    public void applyAddVideo(ObjectInfo info) {
        if (info == null || info.position < 0) {
            return;
        }

        if (!(info.data instanceof Clip)) {
            return;
        }

        if (editor == null) {
            return;
        }

        boolean success = removeClipAt(info.position);
        if (success) {
            skipSeek = true;
        }
    }

}
