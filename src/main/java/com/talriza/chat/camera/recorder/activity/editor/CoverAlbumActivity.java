/*
 * Hosts a CoverAlbumFragment in a plain container, passing it the target width and height read
 * from the launch intent. When a MediaInfo is picked, the activity logs a statistics event and
 * then hands the pick back in one of two ways before finishing. If the "requestMedia" extra is
 * true, the MediaInfo goes into a result Intent. Otherwise its file path is posted as a
 * CoverFinishEvent on the default EventBus, which CoverEditActivity turns into its own result.
 */
package com.talriza.chat.camera.recorder.activity.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talriza.chat.R;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.camera.recorder.event.CoverFinishEvent;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;

import de.greenrobot.event.EventBus;
import app.ui.CoverAlbumFragment;
import app.base.page.BaseActivity;

public class CoverAlbumActivity extends BaseActivity {
	private int targetWidth;
	private int targetHeight;
	private boolean requestMedia = false;

	/**
	 * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. This launcher
	 * never sets "requestMedia", so a pick made after using it is returned through the EventBus
	 * path.
	 */
	public static void start(Context context, int width, int height) {
		Intent intent = new Intent(context, CoverAlbumActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		context.startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void reportCoverAlbumEvent() {
		Event1Min eventInfo = StatisticsManager.getInstance().createEventForType(100227);
		eventInfo.item_type = "0";
		StatisticsManager.getInstance().sendOrQueue(eventInfo, true);
	}
	@Override
	protected boolean isPageLogEnabled() {
		return false;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {

	}

	/**
	 * The fragment is added only on first creation, because after recreation the fragment manager
	 * restores it itself. commitNow applies the replace synchronously. targetWidth and
	 * targetHeight are still 0 here unless initArguments has already run.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			CoverAlbumFragment coverAlbumFragment = CoverAlbumFragment.newInstance(targetWidth, targetHeight);
			getSupportFragmentManager().beginTransaction()
					.replace(com.tornetra.common.R.id.container, coverAlbumFragment)
					.commitNow();
		}
	}

	@Override
	protected void initArguments(Bundle args) {
		setContentView(R.layout.activity_cover_album);
		if (getIntent().hasExtra("width")) {
			targetWidth = getIntent().getIntExtra("width", 0);
		}
		if (getIntent().hasExtra("height")) {
			targetHeight = getIntent().getIntExtra("height", 0);
		}
		requestMedia = getIntent().getBooleanExtra("requestMedia", false);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * A null media is ignored and the activity stays open. For a non-null pick, the statistics
	 * event is sent first, then either a RESULT_OK Intent carrying the MediaInfo under "thumbnail"
	 * is set or a CoverFinishEvent with its filePath is posted. In both cases the activity
	 * finishes.
	 */
	public void onCoverSelected(MediaInfo media) {
		if (media != null) {
			reportCoverAlbumEvent();
			if (requestMedia) {
				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putSerializable("thumbnail", media);
				intent.putExtras(data);
				setResult(RESULT_OK, intent);
			} else {
				CoverFinishEvent event = new CoverFinishEvent();
				event.mFilePath = media.filePath;
				EventBus.getDefault().post(event);
			}
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with result code -1, the value of RESULT_OK, and a non-null Intent
		// is handled. The "croppic" extra is then routed through the same selection path.
		if (requestCode == 1 && resultCode == -1 && data != null) {
			MediaInfo mediaInfo = (MediaInfo) data.getSerializableExtra("croppic");
			onCoverSelected(mediaInfo);
		}
	}
}
