package com.talriza.chat.camera.recorder.fragment.edit;

import androidx.annotation.Keep;

import com.talriza.chat.camera.recorder.widget.view.VideoRecordListener;

import app.editor2.EffectInfo;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;

import app.video.clip.EditorPlayerViewModel;

import de.greenrobot.event.EventBus;

import java.util.Stack;

/**
 * Applied effects are kept on undoStack. Undo is allowed only while no effect is in progress.
 */
public class EditAnimationEffectPresenterV2 {
	
	private VideoRecordListener view;
	private EditorPlayerViewModel player;
	
	private boolean pending;
	
	private Stack<EffectInfo> undoStack = new Stack<>();
	
	public boolean isPending() {
		return pending;
	}
	
	public void setPending(boolean pending) {
		this.pending = pending;
	}
	
	private EffectInfo currentEffect = null;
	
	private boolean timelinePaused = false;

	private boolean reverse;
	
	public EditAnimationEffectPresenterV2(VideoRecordListener view, EditorPlayerViewModel player) {
		this.view = view;
		this.player = player;
	}
	
	/**
	 * The editor may be null; then only the engine clear is skipped. The posted code 3 makes the
	 * chooser fragment clear its timeline.
	 */
	public void clearAllEffects() {
		undoStack.clear();
		if (player.getEditor() != null) {
			player.getEditor().clearAllAnimationFilter();
		}
		view.onVideoStop();
		
		EffectInfo info = new EffectInfo();
		info.duration = 3;
		EventBus.getDefault().post(info);
	}
	
	public void registerEventBus() {
		// EventBus 2.4 finds the three onEventMainThread handlers below by their event types.
		EventBus.getDefault().register(this);
	}
	
	public void pausePlayback() {
		if (player.getEditor() == null) return;
		player.flushBuffers();
		
		view.onVideoPause();
	}
	
	public void undoLastEffect() {
		// Ignored while currentEffect is set or the stack is empty. The popped effect is reposted
		// with code 2, which the chooser fragment treats as a filter cancel.
		if (currentEffect == null && !undoStack.isEmpty()) {
			EffectInfo info = undoStack.pop();
			view.onVideoStart();
			info.duration = 2;
			EventBus.getDefault().post(info);
		}
	}
	
	/**
	 * Effect commands of the filter page (duration is the command code, as the chooser fragment
	 * reads it): 0 starts an effect, 1 ends it and keeps it for undo, 3 clears everything.
	 */
	@Keep
	public void onEventMainThread(EffectInfo event) {
		if (event.duration == 3) {
			currentEffect = null;
			undoStack.clear();
			return;
		}
		if (event.page != UIEditorPage.FILTER_EFFECT) {
			return;
		}
		if (event.duration == 0) {
			currentEffect = event;
		} else if (event.duration == 1 && currentEffect != null) {
			undoStack.push(currentEffect);
			currentEffect = null;
		}
	}
	
	@Keep
	public void onEventMainThread(AnimationEffectChooserFragment.UndoEvent ignored) {
		undoLastEffect();
	}
	
	@Keep
	public void onEventMainThread(AnimationEffectChooserFragment.SeekEvent eventBox) {
		// Every seek pauses first. Only a positive time moves the player.
		pausePlayback();
		long time = eventBox.time;
		if (time > 0) {
			player.setCurrentTime(time);
		}
		
	}
	
	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}

	/** True while applied effects can be undone (the editor refuses the invert effect then). */
	public boolean hasEffects() {
		return !undoStack.isEmpty();
	}

	/** The invert time effect plays the animation effects backwards; kept for the effects applied next. */
	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}
}
