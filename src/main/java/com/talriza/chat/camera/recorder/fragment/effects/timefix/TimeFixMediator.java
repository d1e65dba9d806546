/*
 * Runs a dialog where the user places time points on a music waveform while an excerpt of the
 * track plays in a loop. Arguments supply the track path and start offset. onViewCreated reads the
 * track length, builds the bar heights and routes wave-view touches to applyProgress, which moves
 * the cursor and the time label. A "loop:music" HandlerThread polls the MusicPlayer every 100 ms,
 * posts play-index updates to the UI thread and replays once the position reaches currentPosMs.
 * Points are held in parallel millisecond and pixel lists, seeded by applyData; onDismiss writes
 * them into the same EffectInfo and hands it to the listener.
 */
package com.talriza.chat.camera.recorder.fragment.effects.timefix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talriza.chat.R;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.camera.music.adapter.WaveformCache;
import com.talriza.chat.camera.music.common.MusicPlayer;
import com.talriza.chat.camera.widget.MusicTimerWaveView;
import com.talriza.chat.camera.widget.WaveMoveListener;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.CommonUtils;

import app.dialog.CheckTouchDialog;
import app.dialog.TouchOutsideListener;
import app.editor2.EffectDialog;
import app.editor2.EffectInfo;

import app.util2.AndroidUtils;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;

/**
 * 音乐调节fragment
 */
public class TimeFixMediator extends EffectDialog implements View.OnClickListener {
    /**
     * Holds one marker image per point; refreshMarkers rebuilds it from scratch each time.
     */
    private LinearLayout markerContainer;
    /**
     * Only this view's width is read, to offset each marker horizontally.
     */
    private ImageView markerIcon;
    private TextView addPointButton;

    /**
     * Cursor x in pixels from the latest applyProgress call; addPoint stores it as the new point's
     * pixel position.
     */
    private float progressPxValue;
    private String musicUrl;
    //选择的时间段
    private long startOffsetMs = 0;
    /**
     * Absolute end of the excerpt in the track: startOffsetMs + maxLengthMs, capped at the track
     * length.
     */
    private long selectEndMs;
    private boolean hasMusic;
    private long durationMs;
    /**
     * Absolute track position at which the loop replays; it starts at selectEndMs and is set to
     * the touched time on touch up.
     */
    private long currentPosMs;
    private MusicPlayer musicPlayer = null;
    /**
     * Tells onResume whether to restart playback; onPause leaves it set.
     */
    private boolean playing;
    /**
     * Result of the last pause; while true, a tick shows play index 0 and stops rescheduling.
     */
    private boolean playerIdle;
    private ImageView deletePointButton;
    //音乐选取范围
    private int maxLengthMs = 15000;
    //最大步数=15000/100
    //每步耗时100毫秒
    private int maxSteps = 150;
    /**
     * Milliseconds per wave-view progress step; applyData and the delayed setup reset it to
     * maxLengthMs / maxSteps.
     */
    private int msPerStep = 100;
    private int totalDurationMs = 15000;
    private MusicTimerWaveView waveView;
    private FrameLayout waveContainer;
    private TextView titleText;
    /**
     * Created with loopThread by startLoop and nulled by stopLoop; a null handler is what ends the
     * tick chain.
     */
    private Handler loopHandler;
    private HandlerThread loopThread;
    private TextView timeText;
    /**
     * Start position of the last playMusic call, reused by startPlay as the replay index.
     */
    private long playStartMs;
    private Timer timer = new Timer();
    private ImageView cursorIcon;
    /**
     * Listener stored by setDialogListener when the dialog did not exist yet; onCreateDialog
     * applies it.
     */
    private TouchOutsideListener pendingListener;
    /**
     * Point times in ms from the window start, kept index-parallel with pointProgress pixels, so
     * every add or remove must touch both lists.
     */
    public List<Integer> pointTimesMs = new ArrayList<>();
    public List<Float> pointProgress = new ArrayList<>();
    /**
     * Sorted copies rebuilt by sortLists, used only for drawing markers.
     */
    public List<Float> sortedProgress = new ArrayList<>();
    public List<Integer> sortedPointTimes = new ArrayList<>();
    /**
     * Screen width minus 30 dp; converts milliseconds into pixels across the waveform.
     */
    private int waveWidthPx;
    /**
     * Set when the add button is pressed, reported as enabled on dismiss, then reset.
     */
    private boolean confirmed;
    private EffectInfo timeFixData;

    /**
     * 往左移动5秒，seeko到此时间点
     */
    private long calcStartTime() {
        // E.g. currentPosMs 12000, offset 2000 and savedPosMs 0 give 7000; currentPosMs 5000 gives
        // 0, which is raised to the 2000 floor, so playback never starts before the saved
        // position.
        long startTime = currentPosMs - 1000 * 5L;
        long offsetMs = startOffsetMs + savedPosMs;
        if (startTime < offsetMs) {
            startTime = offsetMs;
        }
        return startTime;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments (newInstance given an empty url), musicUrl stays null and
        // startOffsetMs stays 0, so onViewCreated treats the dialog as having no music.
        if (getArguments() != null) {
            musicUrl = (String) getArguments().getSerializable("timefixmusicurl");
            startOffsetMs = getArguments().getLong("timefixmusicstarttime");
        }
    }


    /**
     * Records the player's pause result in playerIdle, so the next loop tick resets the play index
     * and stops rescheduling.
     */
    public boolean pausePlay() {
        if (musicPlayer != null) {
            playerIdle = musicPlayer.pause();
            return playerIdle;
        }
        return false;
    }

    /**
     * stopLoop nulls the handler, so UI runnables already posted cannot schedule further ticks.
     */
    public void releasePlayer() {
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        stopLoop();
        playing = false;
    }

    /**
     * 恢复播放
     */
    public void startPlay() {
        // Resumes the existing player and restarts the tick loop with playStartMs as the replay
        // index; playing becomes true only once a handler exists to drive the ticks.
        if (musicPlayer != null) {
            musicPlayer.resume();
            playerIdle = false;
            startLoop(playStartMs);
            if (loopHandler != null) {
                loopHandler.sendEmptyMessageDelayed(1000, 100L);
                playing = true;
            }
        } else {
            playing = false;
        }

    }

    /**
     * Seeds the point lists and savedPosMs before the view is built; deletePointButton may still
     * be null here, in which case updateAddButton only computes its result.
     */
    public void applyData(EffectInfo data) {
        if (data.selectedMusicIds != null && data.selectedMusicIds.size() > 0) {
            pointTimesMs.addAll(data.selectedMusicIds);
            pointProgress.addAll(data.musicVolumes);
        }
        savedPosMs = data.level;
        updateAddButton(savedPosMs);
        // E.g. with the defaults, 15000 / 150 = 100 ms per step.
        msPerStep = maxLengthMs / maxSteps;
        timeFixData = data;
    }

    @Override
    public void onResume() {
        super.onResume();
        //恢复播放
        if (playing) {
            startPlay();
        }


        if (timeFixDialog != null) {

            // Touch-outside cancelling is switched on here, although onCreateDialog created the
            // dialog with it off.
            timeFixDialog.applyWindowStyle();
            timeFixDialog.setCanceledOnTouchOutside(true);
            timeFixDialog.setCancelable(true);

        }
    }


    /**
     * Arguments are attached only when url is non-empty; otherwise the dialog runs without music
     * and without an offset.
     */
    public static TimeFixMediator newInstance(String url, long startTime) {
        TimeFixMediator timeFixFragemnt = new TimeFixMediator();
        if (!TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putSerializable("timefixmusicurl", url);
            args.putLong("timefixmusicstarttime", startTime);
            timeFixFragemnt.setArguments(args);
        }
        return timeFixFragemnt;

    }

    @Override
    @Nullable
    public android.view.View onCreateView(android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_time_fix, container, false);
        return root;
    }

    private final int tickIntervalMs = 1000;
    private boolean autoPlay = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Bars are 1.5 dp wide with twice that as a gap. E.g. 3 px bars on a 1000 px wave give (997 /
     * 9) + 1 = 111 bars, and a 10000 ms selection out of 15000 colours 10000 * 111 / 15000 = 74 of
     * them; the rest are filled at a fixed height.
     */
    private ArrayList<Float> buildWaveform(boolean justRandom) {
        ArrayList<Float> warray = new ArrayList<>();

        //白色小竖条的厚度，1.5dp
        int BAR_WIDTH = AndroidUtils.dpToPx(getContext(), 1.5f);
        //竖条之间的间距
        int ratio = BAR_WIDTH * 2;

        //可见的小波形条的个数
        int allWaveWidth = (waveWidthPx - BAR_WIDTH) / (BAR_WIDTH + ratio) + 1;
        //所选时长对应的小波形数
        int maxWaveCount = (int) (selectEndMs - startOffsetMs) * allWaveWidth / maxLengthMs;

        Random random = new Random();
        if (justRandom) {
            for (int i = 0; i < maxWaveCount; i++) {
                warray.add(random.nextFloat());
            }

        } else {
            //每秒对应的波形数
            float maxWavePerSec = 74.0f * 1000 / maxLengthMs;
            //音乐起点之前的波形数
            int preCount = (int) (startOffsetMs * maxWavePerSec / 1000);

            // The cache is asked for 74 samples per maxLengthMs across the whole track, so
            // preCount skips the samples before the offset: offset 3000 with 15000 gives 74 * 3000
            // / 15000 = 14.8, truncated to 14.
            ArrayList<Float> waveData = WaveformCache.INSTANCE.getWaveform(musicUrl, (int) (74 * durationMs / maxLengthMs),
                    (int) durationMs, true);
            //音乐剩余波形数
            int leftWaveCount = waveData.size() - preCount;

            // If the samples end before the offset, every bar is random; if they run out inside
            // the selection, random values pad the remainder; otherwise the samples are copied
            // directly.
            if (waveData.size() <= preCount) {
                for (int i = 0; i < maxWaveCount; i++) {
                    warray.add(random.nextFloat());
                }
            } else if (leftWaveCount < maxWaveCount) {
                for (int i = 0; i < leftWaveCount; i++) {
                    warray.add(waveData.get(i + preCount));
                }
                for (int i = 0; i < maxWaveCount - leftWaveCount; i++) {
                    warray.add(random.nextFloat());
                }
            } else {
                for (int i = 0; i < maxWaveCount; i++) {
                    warray.add(waveData.get(i + preCount));
                }
            }
        }

        //其余补成灰色的波形
        for (int i = 0; i < allWaveWidth - maxWaveCount; i++) {
            // Pads the list to allWaveWidth so the wave view always receives one value per visible
            // bar.
            warray.add(0.4f);
        }
        return warray;
    }

    /**
     * 动态添加下标
     */
    private void refreshMarkers() {
        // Rebuilds all markers from the sorted copies each call, so adds and removes only need to
        // edit pointTimesMs and pointProgress.
        markerContainer.removeAllViews();
        markerContainer.setLayoutDirection(android.view.View.LAYOUT_DIRECTION_LTR);

        sortLists();
        for (int i = 0; i < sortedProgress.size(); i++) {
            MyImageView marker = new MyImageView(getContext());

            // Markers whose time falls before savedPosMs use one drawable and all others use the
            // second; the time and pixel are paired by sorted index.
            if (sortedPointTimes.get(i) < savedPosMs) {
                marker.setImageDrawable(getResources().getDrawable(R.drawable.mark_s));
            } else {
                marker.setImageDrawable(getResources().getDrawable(R.drawable.mark_s_unuse));
            }
            markerContainer.addView(marker);
            // Subtracts i + 0.5 widths of markerIcon from the stored pixel, floored at 0; e.g. a
            // 20 px icon, i = 2 and 300 px give 250.
            float leftOffset = sortedProgress.get(i) - (float) (markerIcon.getWidth() * (i + 0.5));
            if (leftOffset <= 0) {
                leftOffset = 0;
            }
            marker.setX(leftOffset);
        }
    }


    /**
     * Only the source lists are cleared; the sorted copies are rebuilt on the next refreshMarkers
     * call.
     */
    public void clearPoints() {
        if (pointTimesMs != null) {
            pointTimesMs.clear();
        }
        if (pointProgress != null) {
            pointProgress.clear();
        }

    }

    /**
     * The window is inclusive on both sides: with an existing point at 4000, any time from 3000
     * through 5000 counts as near.
     */
    boolean isNearPoint(int curStartIndex) {
        boolean near = false;
        if (pointTimesMs.size() > 0) {
            for (Integer point : pointTimesMs) {
                if (point - 1000 <= curStartIndex && point + 1000 >= curStartIndex) {
                    near = true;
                    break;
                }
            }
        }
        return near;
    }

    /**
     * Durations of 60 s or more keep the step size and derive the step count (90000 / 100 = 900
     * steps); shorter ones keep the step count and derive the step size (30000 / 150 = 200 ms).
     */
    public void setDuration(int duration) {
        maxLengthMs = duration;
        totalDurationMs = duration;

        if (duration >= 60000) {

            if (msPerStep <= 0) {
                msPerStep = 100;
            }
            maxSteps = duration / msPerStep;

        } else {
            if (maxSteps <= 0) {
                maxSteps = 150;
            }
            msPerStep = duration / maxSteps;

        }
    }

    private void onProgressUpdated() {
    }

    /**
     * 播放音乐
     */
    public void playMusic(String url, long startTime) {
        // Reuses one player, plays from startTime, starts the tick loop and schedules its first
        // tick 100 ms later; callers stop the old loop first so startLoop builds a fresh thread.
        if (musicPlayer == null) {
            musicPlayer = new MusicPlayer();
        }
        musicPlayer.play(url, startTime, false);
        playerIdle = false;
        startLoop(startTime);
        playStartMs = startTime;
        if (loopHandler != null) {
            loopHandler.sendEmptyMessageDelayed(1000, 100L);
            playing = true;
        }
    }

    /**
     * Drops pending ticks before quitting the looper, then nulls both fields so startLoop will
     * create them again.
     */
    private void stopLoop() {
        if (loopHandler != null) {
            loopHandler.removeCallbacksAndMessages(null);
            loopHandler = null;
        }
        if (loopThread != null) {
            loopThread.quit();
            loopThread = null;
        }
    }

    /**
     * Does nothing while a loop thread exists, so the replay index startMs is the value captured
     * when the thread was created.
     */
    private void startLoop(final long startMs) {
        if (loopThread == null) {
            loopThread = new HandlerThread("loop:music");
            loopThread.start();
            loopHandler = new Handler(loopThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1000) {
                        // Reads the player on the loop thread; view updates are posted to the UI
                        // thread.
                        final float curPos = musicPlayer.getCurrentPosition();

                        //播放到所选位置或音乐结尾时，回到起点
                        boolean replay = (curPos >= currentPosMs) || (curPos >= durationMs);
                        // Replays once the position passes currentPosMs (the touched point) or the
                        // track end, which loops the up-to-5-second lead-in before the touch.
                        if (replay) {
                            musicPlayer.replay();
                            runOnUiThreadSafely(new Runnable() {
                                @Override
                                public void run() {
                                    // The index is a fraction of the window: startMs 7000, offset
                                    // 2000 and maxLengthMs 15000 give 5000 / 15000 = 1/3.
                                    waveView.updatePlayIndex((float) (startMs - startOffsetMs) / maxLengthMs);
                                    if (loopHandler != null) {
                                        // The next tick is scheduled from the UI runnable and only
                                        // while the handler still exists, so stopLoop ends the
                                        // chain.
                                        loopHandler.sendEmptyMessageDelayed(1000, 100L);
                                    }

                                }
                            });

                        } else {
                            runOnUiThreadSafely(new Runnable() {
                                @Override
                                public void run() {
                                    // After a pause, the index resets to 0 and no further tick is
                                    // queued.
                                    if (!playerIdle) {
                                        waveView.updatePlayIndex((float) (curPos - startOffsetMs) / maxLengthMs);
                                        if (loopHandler != null) {
                                            loopHandler.sendEmptyMessageDelayed(1000, 100L);
                                        }
                                    } else {
                                        waveView.updatePlayIndex(0);
                                    }


                                }
                            });

                        }
                    }

                }
            };

        }

    }


    private int savedPosMs;

    private void setTimeText(TextView timeText, int progress) {
        // E.g. 75340 ms gives 1 min, 15 s and remainder 340, whose hundreds digit is shown:
        // "75.3s".
        Long m = progress / (1000 * 60L);
        Long s = (progress - m * 1000 * 60L) / 1000;
        String ms = (progress - m * 1000 * 60 - s * 1000) / 100 + "";
        ms = ms.substring(0, 1);
        Long msl = Long.valueOf(ms);
        timeText.setText((String.format(Locale.getDefault(), "%1$01d.%2$01d", (m * 60 + s), msl)) + "s");
    }

    /**
     * Rounds to whole steps and scales to ms: progress 42.6 with 100 ms per step gives 43 * 100 =
     * 4300, clamped to maxLengthMs.
     */
    private void applyProgress(float progress) {
        int ms = (int) Math.round(progress) * msPerStep;
        int maxMs = maxLengthMs;
        if (ms > maxMs) {
            ms = maxMs;
        }
        // Keeps the cursor at or after the saved position: with savedPosMs 5000, the 4300 above
        // becomes 5000.
        if (savedPosMs > 0 && ms < savedPosMs) {
            ms = savedPosMs;
        }
        //进度文字显示
        setTimeText(timeText, ms);
        if (waveWidthPx > 0) {
            // E.g. 5000 / 15000 of a 1000 px wave puts the cursor at 333.3 px.
            float px = ms * 1f / maxLengthMs * waveWidthPx;
            if (ms != 0) {
                // Shifts the label 14 dp left of the cursor, but not past the left edge; at 0 ms
                // the label sits at the cursor itself.
                float dx = px - AndroidUtils.dpToPxInt(getContext(), 14);
                if (dx <= 0) {
                    dx = 0;
                }
                timeText.setX(dx);
            } else {
                timeText.setX(px);
            }
            cursorIcon.setX(px);
            progressPxValue = px;
            new StringBuilder().append("onProgressChanged: ").append(px);
        }
        onProgressUpdated();
    }

    /**
     * Takes the time from the wave view's move index, not from progressPxValue, and measures it
     * from the window start rather than from the track offset.
     */
    private void addPoint() {
        int curStartTime = (int) waveView.getMoveIndex() * msPerStep;
        // Rejects times at 0, at or before savedPosMs, or within 1000 ms of an existing point,
        // showing the same toast for each case.
        if (curStartTime <= 0) {
            ToastUtils2.getInstance().showToast(getActivity(), R.string.point_add_fail);
            return;
        }
        //下标小于编辑音乐的开始时间，时添加下标失败
        if (curStartTime <= savedPosMs) {
            ToastUtils2.getInstance().showToast(getActivity(), R.string.point_add_fail);
            return;
        }
        if (isNearPoint(curStartTime)) {
            ToastUtils2.getInstance().showToast(getActivity(), R.string.point_add_fail);
            return;
        }
        if (deletePointButton != null) {
            deletePointButton. setEnabled(true);
        }
        pointTimesMs.add(curStartTime);
        pointProgress.add(progressPxValue);
        refreshMarkers();
    }

    /**
     * Scans from the end, so it removes the most recently stored point that lies after savedPosMs,
     * together with its pixel entry; it removes at most one point.
     */
    private boolean removeLastPointAbove() {
        boolean removed = false;
        int botttomDeleteIndex = savedPosMs;
        int size = pointTimesMs.size();
        for (int i = size - 1; i >= 0; i--) {
            if (pointTimesMs.get(i) > botttomDeleteIndex) {
                pointTimesMs.remove(i);
                pointProgress.remove(i);
                removed = true;
                break;
            }
        }
        return removed;
    }

    /**
     * The listener is applied immediately if the dialog exists, otherwise it waits for
     * onCreateDialog.
     */
    public void setDialogListener(TouchOutsideListener dialogListener) {
        if (timeFixDialog != null) {
            timeFixDialog.setTouchListener(dialogListener);
        } else {
            pendingListener = dialogListener;
        }
    }

    /**
     * Copies both lists and sorts each copy ascending on its own by pairwise swaps; an empty list
     * leaves both copies empty.
     */
    public void sortLists() {
        int length = pointProgress.size();
        if (sortedProgress == null) {
            sortedProgress = new ArrayList<>();
        }
        if (sortedProgress != null && sortedProgress.size() > 0) {
            sortedProgress.clear();
        }
        sortedProgress.addAll(pointProgress);
        for (int i = 0; i < length; i++) {
            for (int j = i + 1; j < length; j++) {
                if (sortedProgress.get(j) < sortedProgress.get(i)) {
                    float temp = sortedProgress.get(i);
                    sortedProgress.set(i, sortedProgress.get(j));
                    sortedProgress.set(j, temp);
                }
            }
        }
        if (sortedPointTimes != null && sortedPointTimes.size() > 0) {
            sortedPointTimes.clear();
        }
        sortedPointTimes.addAll(pointTimesMs);
        for (int i = 0; i < length; i++) {
            for (int j = i + 1; j < length; j++) {
                if (sortedPointTimes.get(j) < sortedPointTimes.get(i)) {
                    int temp = sortedPointTimes.get(i);
                    sortedPointTimes.set(i, sortedPointTimes.get(j));
                    sortedPointTimes.set(j, temp);
                }
            }
        }
    }


    @Override
    public void onClick(android.view.View v) {
        // Cancel dismisses the dialog, and onDismiss still reports the points.
        switch (v.getId()) {
            case R.id.btn_cancel:
                try {
                    dismiss();
                } catch (IllegalStateException e) {
                    //do nothing
                }
                break;
            case R.id.btn_add:
                // confirmed is set even if addPoint then rejects the point.
                confirmed = true;
                addPoint();
                break;
            case R.id.btn_delete:

                // The button state and markers are refreshed only when a point was actually
                // removed.
                if (removeLastPointAbove()) {
                    updateAddButton(savedPosMs);
                    refreshMarkers();
                }


                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            timeFixData.selectedMusicIds.clear();
            timeFixData.selectedMusicIds.addAll(pointTimesMs);
            timeFixData.musicVolumes.clear();
            timeFixData.musicVolumes.addAll(pointProgress);
            timeFixData.level = savedPosMs;
            timeFixData.page = UIEditorPage.TIME_FIX;
            timeFixData.enabled = confirmed;
            confirmed = false;
            listener.onEffectSelected(timeFixData);
        }
        // The player and loop are released whether or not a listener is set.
        releasePlayer();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses without clearing playing, so onResume can resume playback.
        pausePlay();
        stopLoop();
    }


    private CheckTouchDialog timeFixDialog;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog is kept so that onResume and setDialogListener can reach it later.
        timeFixDialog = new CheckTouchDialog(requireContext(), getTheme());
        if (pendingListener != null) {
            timeFixDialog.setTouchListener(pendingListener);
        }
        timeFixDialog.setCanceledOnTouchOutside(false);
        timeFixDialog.setCancelable(true);
        return timeFixDialog;
    }

    /**
     * Despite the name, this toggles the delete button: it is enabled only when some point lies
     * after savedPosMs, which is exactly when removeLastPointAbove can remove one.
     */
    public boolean updateAddButton(int savedPosMs) {
        boolean valid = false;
        int size = pointTimesMs.size();
        if (size > 0) {
            for (Integer point : pointTimesMs) {
                if (point > savedPosMs) {
                    valid = true;
                    break;
                }
            }
            if (valid && deletePointButton != null) {
                deletePointButton. setEnabled(true);
            }
        }
        if (!valid && deletePointButton != null) {
            deletePointButton. setEnabled(false);
        }
        return valid;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = view.findViewById(R.id.title);
        waveView = view.findViewById(R.id.wave_view);
        waveContainer = view.findViewById(R.id.wave_container);

        timeText = view.findViewById(R.id.time_text);
        addPointButton = view.findViewById(R.id.btn_add);
        addPointButton.setOnClickListener(this);
        deletePointButton = view.findViewById(R.id.btn_delete);
        deletePointButton.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        markerContainer = view.findViewById(R.id.marker_container);
        markerIcon = view.findViewById(R.id.marker_icon);
        cursorIcon = view.findViewById(R.id.icon_cursor);
        // 30 dp less than the screen width; every ms-to-pixel conversion scales by this width.
        waveWidthPx = AndroidUtils.getScreenWidth(getContext()) - AndroidUtils.dpToPxInt(getContext(), 30);
        ArrayList<Float> warray = null;
        if (!TextUtils.isEmpty(musicUrl)) {
            hasMusic = true;
            durationMs = CommonUtils.getFileDuration(musicUrl);
            // E.g. offset 2000 in a 10000 ms track gives selectEndMs 10000 instead of 17000.
            if (startOffsetMs + maxLengthMs < durationMs) {
                selectEndMs = startOffsetMs + maxLengthMs;
            } else {
                selectEndMs = durationMs;
            }
            // Until the user touches the wave, the loop runs to the end of the selection.
            currentPosMs = selectEndMs;
            warray = buildWaveform(false);
        } else {
            hasMusic = false;
        }

        waveView.initWaveArray(warray, maxLengthMs, 0, new WaveMoveListener() {
            @Override
            public void onTouchUp(float progress) {
                if (hasMusic) {
                    applyProgress(progress);
                    // A touch past the end of the music within the window stops playback.
                    if (msPerStep * progress > (selectEndMs - startOffsetMs)) {
                        playing = false;
                        pausePlay();
                        stopLoop();
                    } else {
                        //seek 5s
                        currentPosMs = (long) (progress * msPerStep) + startOffsetMs;
                        pausePlay();
                        stopLoop();
                        // Touches within 100 ms of the saved start only reset the play index;
                        // later touches replay the up-to-5-second stretch before the touch.
                        if (currentPosMs > 100 + startOffsetMs + savedPosMs) {
                            long seekPos = calcStartTime();
                            playMusic(musicUrl, seekPos);
                        } else {
                            playing = false;
                            waveView.updatePlayIndex((float) savedPosMs / maxLengthMs);
                        }
                    }
                }

            }

            @Override
            public void onTouchDown(float progress) {

                applyProgress(progress);
            }

            @Override
            public void onMove(float progress) {
                applyProgress(progress);
            }
        });
        //预设调节波形的最大进度数
        waveView.setMaxProgress(maxSteps);


        //编辑进度上面不可操作，添加下标按钮不可用
        if (savedPosMs > 0) {
            // Marks the part of the wave before the saved position on the view, matching the floor
            // in applyProgress.
            waveView.updateStartIndex((float) savedPosMs / maxLengthMs);
        }
        updateAddButton(savedPosMs);
        // Forwards touches from a band around the wave view, up to the slop above and below it: x
        // is made local to the view and y is pinned to its centre, so vertical drift does not
        // break the gesture.
        waveContainer.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                Rect rect = new Rect();
                waveView.getHitRect(rect);
                int slop = touchSlopPx > 0 ? touchSlopPx : AndroidUtils.dpToPxInt(getContext(), 100);
                if (event.getY() >= rect.top - slop && event.getY() <= rect.bottom + slop
                        && event.getX() >= rect.left && event.getX() <= rect.right) {
                    float localX = event.getX() - rect.left;
                    float localY = rect.top + rect.height() / 2;
                    if (localX < 0) {
                        localX = 0;
                    } else if (localX > rect.width()) {
                        localX = rect.width();
                    }
                    MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), localX, localY, event.getMetaState());
                    return waveView.onTouchEvent(newEvent);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX(), event.getY(), event.getMetaState());
                    return waveView.onTouchEvent(newEvent);
                }
                return false;
            }
        });
        // Runs 50 ms after the view is built: it reapplies the step settings, puts the cursor at
        // the first stored point or at the window end, draws the markers and starts playback at
        // the saved position.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                waveView.setMaxProgress(maxSteps);
                msPerStep = maxLengthMs / maxSteps;

                if (pointTimesMs.size() > 0) {
                    // Integer division snaps the time to a step: first point 4350 with 100 ms
                    // steps gives 43 steps, and applyProgress then shows 4300.
                    applyProgress(pointTimesMs.get(0) / msPerStep);
                } else {
                    applyProgress((maxLengthMs / msPerStep));
                }

                refreshMarkers();

                if (hasMusic && savedPosMs < maxLengthMs) {
                    playMusic(musicUrl, startOffsetMs + savedPosMs);
                }

            }
        }, 50);
    }

    /**
     * Height in pixels of the band above and below the wave view that still forwards touches; 100
     * dp is used when this is not positive.
     */
    private int touchSlopPx;

    private final Long seekBackSeconds = 5L;

}
