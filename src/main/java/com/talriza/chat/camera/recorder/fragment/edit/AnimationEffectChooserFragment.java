/*
 * Hosts the effect chooser of the video editor: a horizontal thumbnail list, a tab list and a
 * timeline view. onCreate reads the video path and times from the arguments. onCreateView and
 * onViewCreated build the views and attach a timeline position listener. The fragment registers
 * with EventBus once the view exists and unregisters when the view goes, and between those points
 * each posted EffectInfo is turned into filter or time marks on the timeline. Tab clicks switch
 * the timeline mode and post the tab index as an IntBox.
 */
package com.talriza.chat.camera.recorder.fragment.edit;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.quview.PagerSlidingTabStrip;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity;
import com.talriza.chat.camera.recorder.widget.timeline.EffectMode;
import com.talriza.chat.camera.recorder.widget.timeline.TimeLineView;
import com.talriza.chat.net.R;

import camera.effects.ThumbnailAdapter;

import app.codes.IntBox;

import app.editor2.EffectInfo;

import de.greenrobot.event.EventBus;

import app.base.page.BaseFragmentWithActivity;

/**
 * 视频编辑界面的动画特效选择页面。
 */
public class AnimationEffectChooserFragment extends BaseFragmentWithActivity
		implements View.OnClickListener, PagerSlidingTabStrip.TabClickListener {
	
	// 视频的动画特效显示列表
	private RecyclerView effectListView;
	// 动画特效类型选项列表
	private RecyclerView optionsList;
	// 视频播放的轨道界面
	private TimeLineView timeLineView;
	// 显示屏幕的尺寸，用于初始化动画特效列表预览视频的尺寸
	private Point screenSize = new Point();
	// 当前编辑的视频路径
	private String videoPath = null;
	// 当前配置的标题
	private TextView titleText;
	
	// startTime 时间轴起始值
	private long videoStartTime;
	// endTime 裁剪视频结束值
	private long videoEndTime;
	// 裁剪的视频长度
	private long videoDuration;
	
	// 动画特效的资源适配器
	private ThumbnailAdapter effectAdapter;

	/**
	 * Passed to updateFilterVisibility when the filter tab is chosen; the time tab always passes
	 * false.
	 */
	private boolean filterVisible = false;

	//播放指定位置,默认0
	private float playPosition = 0f;

	// 时间轴位置变化事件
	public static class SeekEvent {
		public float position;
		public long time;

		public SeekEvent(float position) {
			this.position = position;
		}

		public SeekEvent(float position, long time) {
			this.position = position;
			this.time = time;
		}
	}

	/**
	 * Carries no data; the presenter answers it with undoLastEffect.
	 */
	public static class UndoEvent {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen width becomes the thumbnail adapter's width in onViewCreated.
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getSize(screenSize);
		Bundle arguments = getArguments();
		// Without arguments, the path stays null and the three times stay 0.
		if (arguments != null) {
			videoPath = arguments.getString("video_path");
			videoStartTime = arguments.getLong("video_start_time", 0);
			videoEndTime = arguments.getLong("video_end_time", 0);
			videoDuration = arguments.getLong("video_duration", 0);
		}

	}
	
	@Override public String getClsName() {
		return "AnimationEffectChooserFragment";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_effect_chooser_v2, container, false);
		effectListView = (RecyclerView)view.findViewById(R.id.animationList);
		timeLineView = (TimeLineView)view.findViewById(R.id.timelineView);
		optionsList = view.findViewById(R.id.optionsList);

		view.findViewById(R.id.cancel_btn).setOnClickListener(this);
		view.findViewById(R.id.clear_btn).setOnClickListener(this);
		view.findViewById(R.id.preview_btn).setOnClickListener(this);
		view.findViewById(R.id.sure_btn).setOnClickListener(this);

		// Runs before onViewCreated, so the timeline starts before its position listener is
		// attached.
		timeLineView.play(playPosition);

		return view;
	}

	@Override
	public void onDestroy() {
		// The adapter is created in onViewCreated, so it is null if no view was ever made.
		if (effectAdapter != null) {
			effectAdapter.cancelLoading();
		}
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the register call at the end of onViewCreated, so no EffectInfo or tab events
		// reach a destroyed view.
		EventBus.getDefault().unregister(this);
		// The listener is detached only for the activity case; the anonymous listener stays on the
		// timeline view.
		if (getActivity() instanceof TimeLineView.PositionListener) {
			timeLineView.setPositionChangeListener(null);
			LogUtils.debugWithTag("EditAnimation", "AnimationEffectChooserFragment onDestroyView: ");
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		effectListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
		// Items are sized from the full screen width and the edit_effect_item_height dimension,
		// for the video path and duration read in onCreate.
		effectAdapter = new ThumbnailAdapter(
				screenSize.x, getResources().getDimensionPixelOffset(R.dimen.edit_effect_item_height), videoPath, videoDuration);
		effectListView.setAdapter(effectAdapter);
		FragmentActivity activity = getActivity();
		// An activity that implements PositionListener gets positions directly. Otherwise a
		// release goes to EditorActivity.onTimeEffectChangePosition, and each change goes out as a
		// SeekEvent over EventBus.
		if (activity instanceof TimeLineView.PositionListener) {
			timeLineView.setPositionChangeListener((TimeLineView.PositionListener)activity);
			LogUtils.debugWithTag("AnimationEffectChooserFragment", "AnimationEffectChooserFragment onViewCreated: ");
		} else {
			timeLineView.setPositionChangeListener(new TimeLineView.PositionListener() {
				@Override public void onPositionReleased(float position) {
					FragmentActivity activity = getActivity();
					if (activity instanceof EditorActivity) {
						((EditorActivity)activity).onTimeEffectChangePosition(position);
					}
				}

				@Override public void onPositionChanged(float position) {
					EventBus.getDefault().post(new SeekEvent(position));
				}
			});
		}

		// Registered last, after timeLineView exists, because the event handler below calls it.
		EventBus.getDefault().register(this);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_btn:
				onBackClick();
				break;
			case R.id.clear_btn:
				onClearClick();
				break;
			case R.id.preview_btn:
				toggleSelected(v);
				break;
			case R.id.sure_btn:
				onApplyClick();
				break;
		}
	}

	private void toggleSelected(View v) {
		// Selection is flipped first, and the branch then follows the new state.
		v.setSelected(!v.isSelected());
		if (v.isSelected()) {
			onSelectionStarted();
		} else {
			onSelectionCleared();
		}
	}

	private void onSelectionStarted() {
	}

	private void onSelectionCleared() {
	}

	private void onBackClick() {
	}

	private void onApplyClick() {
	}

	private void onClearClick() {
	}

	/**
	 * 特效设置事件
	 * 特效配置更新
	 */
	@Keep
	public void onEventMainThread(EffectInfo effectInfo) {
		// duration is a command code, not a length. 3 clears the timeline on any page, and the
		// presenter's clearAllEffects posts it.
		if (effectInfo.duration == 3) {
			timeLineView.clearFilter();
			return;
		}
		switch (effectInfo.page) {
			case FILTER_EFFECT: {
				// 0 starts a filter mark with ratioIndex, 1 stops it and 2 cancels it (the
				// presenter's undo posts 2). 4 adds a finished span from startScale to startScale
				// + alpha.
				if (effectInfo.duration == 0) {
					timeLineView.startFilter(effectInfo.ratioIndex);
				} else if (effectInfo.duration == 1) {
					timeLineView.stopFilter();
				} else if (effectInfo.duration == 2) {
					timeLineView.cancelFilter();
				} else if (effectInfo.duration == 4) {
					timeLineView.addFilter(effectInfo.ratioIndex, effectInfo.startScale, effectInfo.startScale + effectInfo.alpha);
				}
			}
				break;

			case TIME: {
				switch (effectInfo.timeEffectType) {
					case TIME_EFFECT_TYPE_NONE:
						timeLineView.deleteTimeEffect();
						break;
					case TIME_EFFECT_TYPE_RATE:
						int color;
						// Exactly 0.5 picks the half-speed colour, and any other rate picks the
						// other one; the colour is also written back into ratioIndex of the shared
						// event object.
						if (effectInfo.timeParam == 0.5) {
							color = effectInfo.ratioIndex = R.color.timeline_bar_active_overlay_half;
						} else {
							color = effectInfo.ratioIndex = R.color.timeline_bar_active_overlay_two;
						}
						timeLineView.addTimeEffect(effectInfo.startScale, effectInfo.alpha, color);
						break;
					case TIME_EFFECT_TYPE_INVERT:
						// The invert effect gets a colour only and no start or length, unlike the
						// rate effect.
						effectInfo.ratioIndex = R.color.timeline_bar_active_overlay_invert;
						timeLineView.addTimeEffect(R.color.timeline_bar_active_overlay_invert);
						break;
				}
			}break;
		}
	}
	
	@Override public void onTabClickListener(int position) {
		// Index 0 is the filter tab and 1 the time tab; any other index does nothing, and
		// subscribers learn the tab from the posted IntBox.
		switch (position) {
			case 0: {
				titleText.setText(R.string.filter);
				timeLineView.changeMode(EffectMode.FILTER_EFFECT);
				updateFilterVisibility(filterVisible);
				EventBus.getDefault().post(new IntBox(0));
			} break;
			case 1: {
				titleText.setText(R.string.select_time_title);
				timeLineView.changeMode(EffectMode.TIME_EFFECT);
				updateFilterVisibility(false);
				EventBus.getDefault().post(new IntBox(1));
			} break;
		}
	}

	@Override public void onTabDoubleClickListener(int i) {

	}

	public void updateFilterVisibility(boolean filterVisible) {
	}

	@Override public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected boolean shouldTrackPv() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
