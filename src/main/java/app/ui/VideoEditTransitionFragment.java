/*
 * Runs the transition editing panel against an EditorPlayerViewModel shared with the host
 * activity. A main-looper handler runs delayed work: a view setup 100 ms after the view is
 * created, and preview seeks that replace any seek still pending. The picker strip, the transition
 * menu and the three operation buttons all change the view model and then schedule a preview near
 * the end of the current clip. LiveData observers tied to the view lifecycle update the play
 * button and schedule previews. onDestroyView clears the pending handler messages and stops and
 * releases the view model. onDestroy reapplies a canvas value saved during the first layout.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import app.base.page.BaseFragmentWithActivity;
import app.clip.ThumbnailManager;
import app.listener.ValueListener;
import app.video.clip.EditorPlayerViewModel;

import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.edit.bean.ClipEditInfo;
import com.talriza.chat.camera.edit.bean.TimedFlag;
import com.talriza.chat.camera.edit.cut.transition.TransitionContainerView;
import com.talriza.chat.camera.edit.widget.TransitionPreviewScrollView;
import com.talriza.chat.camera.edit.widget.operate.EditOperationView;
import com.talriza.chat.data.StatisticsManager;

import app.util2.ClickGuard;
import app.util2.ToastUtils2;

/**
 * Transition picker for the clip at the ViewModel's current position. Previews seek near the clip
 * end. If the fragment leaves without a left or right button press, onDestroyView reverts the
 * selection.
 */
public class VideoEditTransitionFragment extends BaseFragmentWithActivity implements View.OnClickListener {
    private EditOperationView editOperationView;
    private TransitionPreviewScrollView transitionPreview;
    private EditorPlayerViewModel viewModel;
    private Handler handler;
    /**
     * When set, seekToTransition and seekInClip log their seek calculations.
     */
    private boolean debug = false;
    private TransitionContainerView transitionContainer;

    /**
     * Set only by applyTransition and reset in onCreateView; onDestroyView reads it to decide
     * whether to revert.
     */
    private boolean transitionConfirmed = false;
    /**
     * Holds the getTrackCountLive value captured after the first layout; onDestroy reapplies it
     * only when positive.
     */
    private int scrollPosition = 0;
    private ClickGuard transitionClickGuard = new ClickGuard(getLifecycle());

    private float getTransitionDuration(ClipEditInfo editInfo){
        if(viewModel==null){
            // Without a view model the raw play speed is used, and a null info or a non-positive
            // speed gives 1. Example: raw speed 2 gives 2, and 0 gives 1.
            return  editInfo==null?1f:(editInfo.getRawPlaySpeed()<=0?1f:editInfo.getRawPlaySpeed());
        }
        return viewModel.getClipSpeed(editInfo);
    }
    /**
     * Code 12 flushes buffers, MSG_PREVIEW_SEEK applies a delayed seek, and MSG_INIT_VIEW sets up
     * the selection and the preview strip.
     */
    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 12) {
                viewModel.flushBuffers();
                return;
            }
            if (msg.what == MSG_PREVIEW_SEEK) {
                // schedulePreviewSeek always boxes a long, so the Long check passes; any other
                // object skips setCurrentTime but still commits.
                long videoPosition = -1;
                if (msg.obj instanceof Long) {
                    videoPosition = (long) msg.obj;
                    viewModel.setCurrentTime(videoPosition);

                }
                viewModel.commit();
                return;
            }

            if (msg.what == MSG_INIT_VIEW) {
                // A current position of -1 triggers setRotation(0) before the clip's transition is
                // looked up.
                if(viewModel.getCurrentPosition()==-1){
                    viewModel.setRotation(0);
                }
                ClipEditInfo info = selectCurrentTransition(true);
                // Blur is enabled and a preview seek is scheduled only when the clip already has a
                // transition.
                if(info!=null && info.getTransition()!=null) {
                    viewModel.setBlurEnabled(true);
                    schedulePreviewSeek(seekToTransition(),200);
                }

                transitionPreview.setVideoClipList(viewModel.getClipList());
                transitionPreview.loadCoverImage();
            }
        }
    }

    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    // Seeks to two seconds before the end of the current clip so the transition can be previewed
    private long seekToTransition() {
        // Example: a display duration of 5000 gives 3000, and at speed 2 an offset of 6000 is
        // passed to seekInClip; durations under 2000 give 0. With no clip at the current position
        // it returns 0 and seeks nothing.
        ClipEditInfo transitionInfo = viewModel.getClipInfo(viewModel.getCurrentPosition());
        if (transitionInfo == null) {
            return 0;
        }

        if (debug) {
            Log.e("EditTransitionFragment", "gotoTransition transitionPosition=" + viewModel.getCurrentPosition() + " ScaleDuration=" + transitionInfo.getDisplayDurationValue());
        }
        long duration = Math.max(0, transitionInfo.getDisplayDurationValue() - 2000);
        return seekInClip(viewModel.getCurrentPosition(), (long)(duration*getTransitionDuration(transitionInfo)));
    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void trackPageView() {
        super.trackPageView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the same view model is shared with the host and outlives this
        // fragment.
        viewModel = new ViewModelProvider(requireActivity()).get(EditorPlayerViewModel.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(2131558690, container, false);

        editOperationView = layout.findViewById(R.id.edit_operation_view);
        editOperationView.setOnOperationListener(operationListener);

        transitionPreview = layout.findViewById(R.id.transition_preview);
        transitionPreview.setOnTransitionListener(new ValueListener() {
            // Returning false rejects the pick: clip state 2 also shows a toast, and state 1
            // rejects silently. Otherwise playback stops, the index goes to setRotation, and a
            // clip with a transition gets a delayed preview; a clip without one is seeked,
            // committed, played and sought to 4000 at once.
            @Override
            public boolean accepts(int selectIndex) {
                StatisticsManager.reportItemType(100204,"0");
                new StringBuilder().append("OnTransitionListener selectIndex ").append(selectIndex);
                int state = viewModel.getClipAt(selectIndex);
                if(state == 2){
                    ToastUtils2.getInstance().showWithLifecycle(getLifecycle(),getContext(),2131886223);
                    return false;
                }else if(state == 1){
                    return false;
                }
                viewModel.stop();
                viewModel.setRotation(selectIndex);
                ClipEditInfo info = selectCurrentTransition(true);
                if(info!=null && info.getTransition()!=null) {
                    schedulePreviewSeek(seekToTransition(),200);
                }else{
                    seekToTransition();

                    viewModel.commit();
                    viewModel.play();
                    viewModel.seek(4000);
                }

                return true;
            }

            // Reloads the preview strip's effect data for the current position.
            @Override
            public void onValue(int index) {
                new StringBuilder().append("OnTransitionListener mo102998a index=").append(index);
                transitionPreview.loadTransitionData(viewModel.getEffectList(), viewModel.getCurrentPosition(), true);
            }
        });


        transitionContainer = layout.findViewById(R.id.fl_transition_menu);

        // transitionContainer must already be looked up, since initTransitionView registers the
        // menu's selection callback on it.
        initTransitionView();
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the capture below happens once per view.
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Posting waits until layout has finished, so getHeight returns the measured
                // height.
                layout.post(() -> {
                    LiveData<Integer> liveData = viewModel.getTrackCountLive();
                    if (liveData != null && liveData.getValue() != null) {
                        // Kept so onDestroy can reapply it.
                        scrollPosition = liveData.getValue();
                    }
                    viewModel.setCanvasType(layout.getHeight());
                });
            }
        });
        // These observers are tied to the view lifecycle: filter changes and transition changes
        // update the play button, and play-state changes schedule a preview seek after 150 ms.
        viewModel.getFilterLive().observe(getViewLifecycleOwner(), this::onPlayingChanged);
        viewModel.getTransitionLive().observe(getViewLifecycleOwner(), this::onPlayStatusChanged);
        viewModel.getPlayStateLive().observe(getViewLifecycleOwner(), this::onTransitionReady);
        // onDestroyView nulls the handler, so a recreated view gets a fresh one.
        if(handler == null){
            handler = new MessageHandler(Looper.getMainLooper());
        }
        handler.sendEmptyMessageDelayed(MSG_INIT_VIEW,100);
        // Reset for every new view, so onDestroyView reverts unless a left or right button confirms.
        transitionConfirmed = false;
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Zero means no track count was captured, so nothing is reapplied.
        if(scrollPosition >0){
            viewModel.setCanvasType(scrollPosition);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopObservingConnectivity();

        // Without a left or right press, setRotation(-1), looping and a seek are applied before
        // playback stops.
        if(!transitionConfirmed){
            viewModel.setRotation(-1);
            viewModel.applyLoop(true);
            seekToTransition();
        }
        viewModel.stop();
        viewModel.release();
        if (handler != null) {
            // Dropping pending init and seek messages keeps them from reaching the view model
            // after release; with the handler null, schedulePreviewSeek only logs and returns.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The transition menu is paused only while visible, and thumbnail loading runs opposite to
        // this fragment: resumed on pause and paused on resume.
        if(transitionContainer!=null&&transitionContainer.getVisibility()==View.VISIBLE){
            transitionContainer.onPause();
        }
        ThumbnailManager.getInstance().resume();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(transitionContainer!=null&&transitionContainer.getVisibility()==View.VISIBLE){
            transitionContainer.onResume();
        }
        ThumbnailManager.getInstance().pause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getClsName() {
        return "VideoEditTransitionFragment";
    }

    private void onPlayStatusChanged(Boolean playing){
        updatePlayButton(playing);
    }

    private void onPlayingChanged(Boolean playing) {
        // Filter updates are ignored while recording.
        if (viewModel.isRecording()) {
            return;
        }
        updatePlayButton(playing);
    }

    private void onTransitionReady(Boolean ready){
        schedulePreviewSeek(seekToTransition(),150);
    }

    /**
     * Sticker picks skip the clip state check, while clip picks reject states 2 (with a toast) and
     * 1. A kind of -1 first disables blur; otherwise both branches apply the kind the same way.
     * Returning true accepts the pick after the preview strip is reloaded.
     */
    private boolean onTransitionItemSelected(View view, TimedFlag flag,boolean isSticker) {
        int position = viewModel.getCurrentPosition();
        if (!isSticker) {
            int state = viewModel.getClipAt(position);
            if(state == 2){
                ToastUtils2.getInstance().show(getContext(), 2131886223);
                return false;
            } else if(state == 1){
                return false;
            }
        }
        if(flag.kind!=-1) {
            if(isSticker) {
                viewModel.setStickerMode(flag.kind);
            }else{
                ClipEditInfo info = viewModel.getClipInfo(position);
                viewModel.insertClip(info, flag.kind, position, true);
            }
        }else{
            viewModel.setBlurEnabled(false);
            if(isSticker) {
                viewModel.setStickerMode(flag.kind);
            }else{
                ClipEditInfo info = viewModel.getClipInfo(position);
                viewModel.insertClip(info, flag.kind, position, true);
            }
        }
        transitionPreview.loadTransitionData(viewModel.getEffectList(), position,false);
        return true;
    }

    /**
     * Returns null and leaves the menu untouched when no clip is at the current position;
     * forceUpdate is passed through to the menu.
     */
    private ClipEditInfo selectCurrentTransition(boolean forceUpdate){
        ClipEditInfo transitionInfo = viewModel.getClipInfo(viewModel.getCurrentPosition());
        if(transitionInfo==null){
            return transitionInfo;
        }
        if(transitionContainer!=null) {
            transitionContainer.selectTransition(transitionInfo.getTransition(),forceUpdate);
        }
        return transitionInfo;
    }
    private void initTransitionView(){
        transitionContainer.initView((view, flag,isSticker) ->  onTransitionItemSelected(view, flag,isSticker));
    }

    private EditOperationView.OperationListener operationListener = new EditOperationView.OperationListener() {

        @Override
        public void onLeftButtonClick() {
            applyTransition(false);
        }

        // While playing, it flushes buffers. Otherwise it stops and restarts playback: with no
        // clip it plays from the current time, a clip with a transition gets a 200 ms delayed
        // preview, and a clip without one is seeked, played and sought to 4000.
        @Override
        public void onMiddleButtonClick() {
            if (viewModel.isPlaying()) {
                viewModel.flushBuffers();
            }else {
                viewModel.stop();

                ClipEditInfo transitionInfo = selectCurrentTransition(false);
                if(transitionInfo==null){
                    viewModel.commit();
                    viewModel.play();
                }else if(transitionInfo.getTransition() != null) {
                    schedulePreviewSeek(seekToTransition(),200);
                }else{
                    seekToTransition();

                    viewModel.commit();
                    viewModel.play();
                    viewModel.seek(4000);
                }
            }
        }

        @Override
        public void onRightButtonClick() {
            applyTransition(true);
        }
    };

    /**
     * Marks the choice confirmed so onDestroyView will not revert it. The left button passes false
     * (loop on), the right true (loop off).
     */
    private void applyTransition(boolean next){
        viewModel.play();
        viewModel.setRotation(-1);
        viewModel.setShowGuide(false);
        viewModel.applyLoop(!next);
        transitionConfirmed = true;
    }
    /**
     * The clip index and in-clip offset go through getTimeAt, and the result through getClipEndAt.
     * The current time gets the mapped value and the time offset gets the unmapped one. The mapped
     * value is returned for the delayed seek.
     */
    private long seekInClip(int position, long duration) {
        long newPosition = viewModel.getTimeAt(position, duration);
        long videoPosition = viewModel.getClipEndAt(newPosition);
        if (debug) {
            Log.e("EditTransitionFragment", "index="+position + ", positionInClip="+ duration
                    +"=> position=" + newPosition + ", videoPosition="+videoPosition);
        }
        viewModel.setCurrentTime(videoPosition);
        viewModel.setTimeOffset(newPosition);
        return videoPosition;
    }

    // Message codes handled by MessageHandler
    private static final int MSG_INIT_VIEW = 10;
    private static final int MSG_PREVIEW_SEEK = 14;


    private void updatePlayButton(boolean play) {
        LogUtils.errorWithTag("EditTransitionFragment", "play status " + play);
        if (editOperationView != null) {
            // The drawable is chosen by the play flag.
            editOperationView.setMiddleItemDrawable(play ? 2131689729 : 2131689728);
        }
    }

    private void schedulePreviewSeek(long videoPosition, long delay) {
        if (handler == null) {
            LogUtils.errorWithTag("EditTransitionFragment", "startPreviewTransition mHandler is empty");
            return;
        }

        // Pending seeks are removed first, so of several calls within the delay only the last
        // position is applied.
        handler.removeMessages(MSG_PREVIEW_SEEK);
        Message msg = Message.obtain();
        msg.what = MSG_PREVIEW_SEEK;
        // The long is autoboxed to Long, which handleMessage checks before seeking.
        msg.obj = videoPosition;

        handler.sendMessageDelayed(msg, delay);
    }
}
