package com.talriza.chat.camera.recorder.fragment.edit;

import androidx.annotation.Keep;

import com.talriza.chat.camera.recorder.widget.view.VideoRecordListener;

import app.editor2.EffectInfo;

import app.ui.AnimationEvent;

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
		EventBus.c().k(this, "onAnimationEffectEvent");
		EventBus.c().k(this, "onUndoEffectEvent");
		EventBus.c().k(this, "onChangeStreamPositionEvent");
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
	
	@Keep
	public void onAnimationEffectEventMainThread(AnimationEvent event) {
		throw null;
	}
	
	@Keep
	public void onUndoEffectEventMainThread(AnimationEffectChooserFragment.UndoEvent ignored) {
		undoLastEffect();
	}
	
	@Keep
	public void onChangeStreamPositionEventMainThread(AnimationEffectChooserFragment.SeekEvent eventBox) {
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
}
