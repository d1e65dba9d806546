/*
 * Lets the user choose a video frame as a cover image. The project JSON path from the intent is
 * read into an editor config, and its clips are trimmed to a 60-second timeline. The trimmed clips
 * feed a thumbnail strip and a muted, always-paused editor preview. Dragging the strip converts a
 * 0 to 1 fraction into a time and seeks the preview and the sticker overlay. Confirming grabs the
 * current frame, lays the stickers over it, saves it as JPEG on a background executor and returns
 * the file path as "thumbnail". The album button instead opens CoverAlbumActivity, whose
 * CoverFinishEvent arrives through EventBus and finishes this activity with that path.
 */
package com.talriza.chat.camera.recorder.activity.editor;

import logging.Logger;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tn.lib.view.LoadingAnimView;
import com.galviza.Clip;
import com.galviza.IEditor;
import com.galviza.IEditorListener;
import com.galviza.LannetroEditorConfig;
import com.galviza.LannetroEditorFactory;
import com.galviza.view.LannetroFilterDoubleGLSurfaceView;
import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.receiver.LanguageReceiver;
import com.talriza.chat.camera.edit.bean.VideoEditorBean;
import com.talriza.chat.camera.edit.helper.VideoEditorCache;
import com.talriza.chat.camera.edit.widget.CoverStickerContainer;
import com.talriza.chat.camera.edit.widget.CoverThumbView;
import com.talriza.chat.camera.recorder.common.util.BitmapFileUtils;
import com.talriza.chat.camera.recorder.event.CoverFinishEvent;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.VideoFileUtils;
import com.talriza.chat.utils.ViewUtils;

import de.greenrobot.event.EventBus;
import app.clip.ClipSegment;
import app.clip.FrameListener;
import app.clip.ThumbnailManager;
import app.clip.ThumbnailProvider;
import app.view2.ClipUtils;
import app.base.page.BaseActivity2;
import app.util2.AndroidUtils;
import executor.AppExecutors;
import app.storage2.JsonFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CoverEditActivity extends BaseActivity2 implements View.OnClickListener, CoverThumbView.OnPercentChangeListener {
	private LoadingAnimView loadingView;
	private CoverThumbView thumbView;
	private LanguageReceiver languageReceiver;
	private ThumbnailProvider thumbLoader;
	private List<ClipSegment> coverItems;
	private View confirmButton;
	private View backButton;
	private String projectJsonPath;
	private LannetroEditorConfig editorConfig;
	private TextView openAlbumButton;
	private long seekStep;
	private IEditor editor;
	private List<Clip> clips;
	private LannetroFilterDoubleGLSurfaceView glSurfaceView;
	/**
	 * Starts with zero permits. The surface callback releases one permit, and onPlayPrepared waits
	 * up to one second for it before attaching the editor to the texture; if the texture is not
	 * ready in that time, no attach happens.
	 */
	private Semaphore surfaceReady = new Semaphore(0);
	private long currentTime;
	private CoverStickerContainer stickerContainer;

	/**
	 * path is null when captureCover failed, and the result still reports RESULT_OK.
	 */
	private void finishWithThumbnail(String path) {
		new StringBuilder().append("cover path ").append(path);
		Intent intent = new Intent();
		intent.putExtra("thumbnail", path);
		setResult(RESULT_OK, intent);
		hideLoading();
		finish();
	}

	/**
	 * Runs on an executor thread because captureCover blocks on the editor's frame future. The
	 * result is passed back to the UI thread for setResult, the view update and finish.
	 */
	private void saveCoverAndFinish() {
		String thumbnail = captureCover();
		runOnUiThread(() -> finishWithThumbnail(thumbnail));
	}

	/**
	 * Must run after buildCoverItems and computeSeekStep, since it uses coverItems and seekStep,
	 * which is a tenth of the trimmed duration.
	 */
	private void initThumbLoader() {
		ThumbnailManager.getThirdInstance().setFastSeek(true);
		thumbLoader = new ThumbnailProvider(getApplicationContext());
		thumbLoader.setInterval(seekStep);
		thumbLoader.setManager(ThumbnailManager.getThirdInstance());
		thumbLoader.addListener(thumbCallback);
		thumbLoader.setItems(coverItems);
	}

	private void registerLanguageReceiver() {
		if (languageReceiver == null) {
			languageReceiver = new LanguageReceiver(this);
		}
		languageReceiver.register();
	}

	private void generateCoverAsync() {
		showLoading();
		AppExecutors.getInstance().getExecutor().submit(this::saveCoverAndFinish);
	}

	/**
	 * Both seeks also store the time in currentTime, which onPlayPrepared seeks back to, and pass
	 * it to the sticker container so the stickers shown match the frame. This seek uses mode 0 and
	 * the next one uses mode 1.
	 */
	private void seekPreview(long targetTime) {
		if (editor == null) {
			return;
		}
		Log.e("CoverEditActivity", "seek to time " + targetTime);
		editor.seek(targetTime, 0);
		currentTime = targetTime;
		stickerContainer.updateTime(targetTime);
	}

	private void seekPreviewAccurate(long targetTime) {
		if (editor == null) {
			return;
		}
		Log.e("CoverEditActivity", "seek to time " + targetTime);
		editor.seek(targetTime, 1);
		currentTime = targetTime;
		stickerContainer.updateTime(targetTime);
	}

	/**
	 * A null frame makes the loader request the same index again, with no retry limit.
	 */
	private final FrameListener thumbCallback = new FrameListener() {
		@Override
		public void onFrame(Bitmap frame, int seq) {
			if (frame == null) {
				thumbLoader.requestFrame(seq);
			} else {
				thumbView.loadBitmap(seq, frame);
			}
		}

		@Override
		public void onItemDone(ClipSegment item) {
		}
	};

	/**
	 * Acts only from GONE, so a view that is INVISIBLE is left alone; hideLoading likewise acts
	 * only from VISIBLE.
	 */
	private void showLoading() {
		if (loadingView.getVisibility() == View.GONE) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.bringToFront();
			loadingView.playAnimation();
		}
	}

	/**
	 * Blocks until the editor delivers the current frame. It overlays the sticker bitmap centred
	 * when there is one, writes a JPEG at quality 50 to the compose cache path, and returns that
	 * path. Without stickers, captureBitmap is the same object as videoFrame, so the isRecycled
	 * checks stop a second recycle. Returns null when there is no editor or any step throws.
	 */
	private String captureCover() {
		if (editor != null) {
			try {
				Bitmap videoFrame = (Bitmap) editor.getCurrentFrame().get();
				String targetPath = VideoFileUtils.getComposeCachePath(getApplicationContext());
				Bitmap stickerBitmap = stickerContainer.getCurrentBitmap();
				Bitmap captureBitmap = videoFrame;
				if (stickerBitmap != null) {
					captureBitmap = BitmapFileUtils.overlayCentered(videoFrame, stickerBitmap);
				}
				if (captureBitmap != null) {
					BitmapFileUtils.saveBitmapJpeg(captureBitmap, new File(targetPath), 50);
					captureBitmap.recycle();
				}
				if (videoFrame != null && !videoFrame.isRecycled()) {
					videoFrame.recycle();
				}
				if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
					stickerBitmap.recycle();
				}
				return targetPath;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void unregisterLanguageReceiver() {
		if (languageReceiver != null) {
			languageReceiver.unregister();
		}
	}

	private void bindListeners() {
		thumbView.setOnPercentChangeListener(this);
		openAlbumButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Sent when the album button is clicked.
	 */
	private void reportCoverConfirm() {
		Event1Min edit = StatisticsManager.getInstance().createEventForType(100226);
		StatisticsManager.getInstance().sendOrQueue(edit, true);
	}

	/**
	 * item_type is "1" when the thumb strip was touched and "0" otherwise.
	 */
	private void reportCoverEdit() {
		Event1Min edit = StatisticsManager.getInstance().createEventForType(100227);
		if (!thumbView.hasTouch()) {
			edit.item_type = "0";
		} else {
			edit.item_type = "1";
		}
		StatisticsManager.getInstance().sendOrQueue(edit, true);
	}

	/**
	 * Builds one ClipSegment per trimmed clip, keyed by its list index, and shares the list with
	 * the third ThumbnailManager instance. It must follow trimClips.
	 */
	private void buildCoverItems() {
		coverItems = new ArrayList<>();
		for (int i = 0; i < clips.size(); i++) {
			Clip clip = clips.get(i);
			ClipSegment item = ClipSegment.create(clip, i);
			coverItems.add(item);
		}
		ThumbnailManager.getThirdInstance().setVideoItems(coverItems);
	}

	private void trimClips() {
		if (editorConfig == null) {
			Logger.Companion.error("CoverEditActivity", "cropClip = null and Please check the jsonConfig file = " + projectJsonPath);
			finish();
			return;
		}
		List<Clip> clips = editorConfig.getClips();
		this.clips = new ArrayList<>();
		// Keep at most 60 seconds of clips
		long videoMaxDuration = 60 * 1000;
		long totalTime = 0L;
		for (Clip clip : clips) {
			// The timeline length of a clip is its duration divided by its play speed, so a 30000
			// clip at speed 1.5 takes 20000.
			totalTime += clip.getDuration() / clip.getPlaySpeed();
			if (totalTime > videoMaxDuration) {
				// The overshoot is negative. Example: 40000 is already used, and a 45000 clip at
				// speed 1.5 adds 30000, so the total is 70000. currentTimelineDuration is then
				// -10000, and (-10000 + 30000) * 1.5 gives 30000 of source, which fills exactly
				// the remaining 20000 of timeline.
				long currentTimelineDuration = videoMaxDuration - totalTime;
				long scaleLength = (long) ((currentTimelineDuration + clip.getDuration() / clip.getPlaySpeed()) * clip.getPlaySpeed());
				Clip truncatedClip = ClipUtils.withDuration(clip, scaleLength);
				this.clips.add(truncatedClip);
				break;
			} else {
				this.clips.add(clip);
				if (totalTime == videoMaxDuration) {
					break;
				}
			}
		}
	}

	private Clip[] toClipArray() {
		int count = clips.size();
		Clip[] list = new Clip[count];
		for (int i = 0; i < count; i++) {
			list[i] = clips.get(i);
		}
		return list;
	}

	/**
	 * Maps a strip fraction onto the editor's duration, so 0.25 of 40000 gives 10000. Returns 0
	 * without an editor.
	 */
	private long progressToTime(float percent) {
		if (editor != null) {
			return (long) (percent * editor.getDuration());
		}
		return 0L;
	}

	/**
	 * Uses the same speed-scaled sum as trimClips over the trimmed list, so it never exceeds
	 * 60000. Returns 0 when clips is null.
	 */
	private long totalDuration() {
		long duration = 0;
		if (clips != null) {
			for (Clip clip : clips) {
				duration += clip.getDuration() / clip.getPlaySpeed();
			}
		}
		return duration;
	}

	private void hideLoading() {
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
			loadingView.cancelAnimation();
		}
	}

	/**
	 * Reads the GL view's size, so it must run after layout. The background choice runs in order:
	 * the config's static bitmap, then its animated background, and otherwise a blur.
	 */
	private void applyBackground() {
		editor.setBackgroundSize(glSurfaceView.getWidth(), glSurfaceView.getHeight());
		if (editorConfig != null && editorConfig.getBackgroundBitmap() != null) {
			editor.setBackgroundBitmap(editorConfig.getBackgroundBitmap());
		} else {
			if (editorConfig != null && editorConfig.getAnimBackground() != null) {
				editor.setAnimatedBackground(editorConfig.getAnimBackground());
			} else {
				editor.enableBackgroundBlur(true);
			}
		}
	}

	/**
	 * The preview is muted for both video and BGM. A non-zero init result is only logged and setup
	 * carries on.
	 */
	private void createEditor() {
		editor = LannetroEditorFactory.createLannetroEditor(toClipArray(), getApplicationContext(), editorListener);
		editor.setVolume(0f);
		editor.setBGMVolume(0f);
		editor.setFillBackgroundColor(Color.BLACK);
		int ret = editor.init(glSurfaceView, false, null);
		if (ret != 0) {
			LogUtils.errorWithTag("CoverEditActivity", "Lannetro Editor initialized failed");
		}
	}
	IEditorListener editorListener = new IEditorListener() {
		@Override
		public void onPlayPrepared() {
			if (editor != null) {
				editor.seek(currentTime, 0);
				editor.pause();
				if (glSurfaceView.getWidth() != 0) {
					applyBackground();
				} else {
					glSurfaceView.post(CoverEditActivity.this::applyBackground);
				}
				try {
					if (surfaceReady.tryAcquire(1000, TimeUnit.MILLISECONDS) && surfaceTexture != null) {
						editor.attachToPlayer(surfaceTexture, surfaceWidth, surfaceHeight);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onPlayStart(int mode) {
			editor.pause();
		}

		@Override
		public void onPlayState(boolean isPlaying) {

		}

		@Override
		public void onPlayEnd(int mode) {
		}

		@Override
		public void onPlayError(int mode) {
		}
	};

	/**
	 * The TextureView becomes the thumb strip's float player. Its callbacks store the texture and
	 * its size in fields and release surfaceReady. Returning false from onSurfaceTextureDestroyed
	 * leaves releasing the SurfaceTexture to the app rather than the TextureView.
	 */
	private void setupSurface() {
		thumbView.initFloatPlayer(new TextureView(this));
		TextureView textureView = (TextureView) thumbView.getFloatImage();
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
				CoverEditActivity.this.surfaceTexture = surfaceTexture;
				surfaceWidth = width;
				surfaceHeight = height;
				surfaceReady.release();
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
				if (editor != null) {
					editor.detachFromPlayer(surfaceTexture);
				}
				return false;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

			}
		});
	}

	/**
	 * Stickers are found in the cache by the same JSON path; with no entry, the container stays
	 * empty.
	 */
	private void loadStickers() {
		VideoEditorCache cache = VideoEditorCache.getInstance();
		VideoEditorBean stickers = cache.findByPath(projectJsonPath);
		if (stickers != null) {
			stickerContainer.initStickerView(stickers.getTextEditorBeanList());
		}
	}

	private void setupSystemUi() {
		ViewUtils.setActivityActionClick(this, this);
		ViewUtils.setActivityLabelText(this, "");
		ViewUtils.setActivityActionVisibilityAndClick(this, 0, this);
		ViewUtils.clearContainer(this);
	}

	/**
	 * A missing path or an unreadable config finishes the activity, and onCreate checks
	 * isFinishing to stop setup.
	 */
	private void parseConfig() {
		projectJsonPath = getIntent().getStringExtra("project_json_path");
		if (projectJsonPath == null) {
			LogUtils.errorWithTag("CoverEditActivity", "Please send json!!!");
			finish();
			return;
		}
		editorConfig = JsonFileReader.readJson(projectJsonPath, LannetroEditorConfig.class);
		if (editorConfig == null) {
			LogUtils.errorWithTag("CoverEditActivity", "Please check the jsonConfig file = " + projectJsonPath);
			finish();
			return;
		}
		loadStickers();
		trimClips();
	}

	/**
	 * setupSurface runs before the editor exists so the texture callback is installed early.
	 * EventBus registration here is paired with the unregister in onDestroy.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		confirmButton = findViewById(R.id.cover_confirm_btn);
		backButton = findViewById(R.id.cover_back_btn);
		glSurfaceView = findViewById(R.id.cover_video_render);
		loadingView = findViewById(com.talriza.chat.net.R.id.base_img_loading);
		thumbView = findViewById(R.id.cover_thumb_view);
		openAlbumButton = findViewById(R.id.open_album_btn);
		stickerContainer = findViewById(R.id.cover_text_container);

		postAdjustLayout();
		setupSystemUi();
		EventBus.getDefault().register(this);
		setupSurface();
	}

	/**
	 * Fits the preview to the screen width at the output aspect ratio. For example, a 1080 screen
	 * with 720x1280 output gives 1080 * 1280 / 720 = 1920. The sticker container gets the same
	 * height so text lines up with the video.
	 */
	private void adjustPreviewSize() {
		int targetHeight = editorConfig.getOutputHeight();
		int targetWidth = editorConfig.getOutputWidth();
		int screenWidth = AndroidUtils.getScreenWidth(this);
		int calibrateHeight = (int) (screenWidth * targetHeight * 1.0f / targetWidth);
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) glSurfaceView.getLayoutParams();
		layoutParams.height = calibrateHeight;
		ConstraintLayout.LayoutParams textParams = (ConstraintLayout.LayoutParams) stickerContainer.getLayoutParams();
		textParams.height = calibrateHeight;
		glSurfaceView.requestLayout();
	}

	private void onConfirmAnimationEnd(View view, Animator animator) {
		generateCoverAsync();
		reportCoverEdit();
	}

	@Override
	public void onProgressChanging(float progress) {
		long pos = progressToTime(progress);
		seekPreviewAccurate(pos);
	}

	@Override
	public void onProgressChanged(float progress) {
		long pos = progressToTime(progress);
		seekPreview(pos);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (action == KeyEvent.ACTION_UP) {
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					try {
						getSupportFragmentManager().popBackStack();
					} catch (Exception ignored) {
					}
					return true;
				} else {
					return super.dispatchKeyEvent(event);
				}
			} else {
				return super.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// A confirm click while finishing is ignored, and the save starts only after the click
		// animation ends.
		if (v == confirmButton) {
			if (isFinishing()) {
				return;
			}
			AnimUtils.playClickAnimation(confirmButton, getLifecycle(), this::onConfirmAnimationEnd);
		} else if (v == openAlbumButton) {
			openAlbum();
			reportCoverConfirm();
		} else if (v == backButton) {
			onBackPressed();
		}
	}

	/**
	 * The order matters. Views and the surface listener come first. parseConfig may finish the
	 * activity. computeSeekStep needs the trimmed clips. createEditor uses the clips, and
	 * initThumbLoader needs coverItems and seekStep.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		setTranslucentStatus(true);
		setContentView(R.layout.activity_edit_cover);
		initViews();
		parseConfig();
		if (isFinishing()) {
			return;
		}
		computeSeekStep();
		registerLanguageReceiver();
		bindListeners();
		buildCoverItems();
		createEditor();
		initThumbLoader();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterLanguageReceiver();
		if (thumbLoader != null) {
			thumbLoader.removeListener(thumbCallback);
			thumbLoader.clearListeners();
		}
		EventBus.getDefault().unregister(this);
		// Nulling the editor makes later seek calls and surface callbacks, which check for null,
		// do nothing.
		if (editor != null) {
			editor.onDestroy();
			editor = null;
		}
	}

	/**
	 * greenrobot EventBus calls onEventMainThread methods on the main thread. The path from
	 * CoverAlbumActivity is returned under "thumbnail", and the extra is left out when that path
	 * is null.
	 */
	public void onEventMainThread(CoverFinishEvent event) {
		Intent intent = new Intent();
		if (event.mFilePath != null) {
			intent.putExtra("thumbnail", event.mFilePath);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Sets or clears only the translucent status bit and leaves the other window flags as they
	 * were.
	 */
	@TargetApi(19)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public int getPageId() {
		return 11;
	}

	@Override
	protected boolean isPageLogEnabled() {
		return true;
	}

	/**
	 * The output size of the config becomes the album's target width and height.
	 */
	private void openAlbum() {
		CoverAlbumActivity.start(this, editorConfig.getOutputWidth(), editorConfig.getOutputHeight());
	}

	/**
	 * Posting delays the resize until after onCreate returns, when parseConfig has filled
	 * editorConfig.
	 */
	private void postAdjustLayout() {
		glSurfaceView.post(this::adjustPreviewSize);
	}

	/**
	 * Written by the texture callback and read in onPlayPrepared after surfaceReady is acquired.
	 */
	private SurfaceTexture surfaceTexture;
	private int surfaceWidth;
	private int surfaceHeight;

	private void computeSeekStep() {
		// Example: a trimmed duration of 60000 gives a step of 6000.
		seekStep = (int) (totalDuration() * 1.0 / 10);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
