package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoListener;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.camera.recorder.common.media.ThumbnailGenerator;
import com.talriza.chat.camera.recorder.common.util.BitmapFileUtils;
import com.talriza.chat.net.glide.GlideUtil;

import java.io.File;
import java.io.Serializable;

import app.util2.FileUtils2;
import testing.MonkeyDetector;

public class VideoPlayerFragment extends BaseFragment {

    private ImageView thumbnailView;
    private PlayerView playerView;

    private int position;
    private boolean thumbnailLoaded;

    private MediaInfo mediaInfo;
    private ThumbnailGenerator thumbnailGenerator;

    /**
     * Listener attached to the shared player while this page is on screen, and removed again in
     * releasePlayer().
     */
    private Player.EventListener playerListener = new Player.EventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            if (playbackState == 3 && playWhenReady) {

                hideThumbnail();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

            Player.EventListener.super.onPlayerError(error);
            if (error.type == ExoPlaybackException.TYPE_SOURCE) {

                // Source errors restore the thumbnail behind the dialog, so the page does not stay
                // blank.
                showThumbnail();
                showErrorDialog();
            }
        }
    };

    /**
     * Portrait content (for example 720x1280) is cropped to fill the view. Landscape or square
     * content is fitted whole.
     */
    private void applyScaleType(int width, int height){

        if (width < height) {

            thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {

            thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    private void hideThumbnail() {

        if(thumbnailView != null) {

            thumbnailView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from both onCreate and onCreateView because either one may run while mediaInfo or
     * the view is still missing. The flag makes it act once, after both are present.
     */
    private void loadThumbnail() {

        if ((!thumbnailLoaded) && (mediaInfo != null) && (thumbnailView != null)) {

            thumbnailLoaded = true;

            thumbnailView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(mediaInfo.thumbnailPath)
                    && FileUtils2.fileExists(mediaInfo.thumbnailPath)) {

                int[] array = BitmapFileUtils.getImageSize(mediaInfo.thumbnailPath);
                // Only applies the scale type when the size lookup returned both width and height.
                if (array.length >= 2){

                    applyScaleType(array[0], array[1]);
                }

                GlideUtil.loadQuick(thumbnailView, mediaInfo.thumbnailPath,
                        com.talriza.chat.net.R.color.color_2e324b);
            } else {

                Context context = getContext();
                if (context == null){

                    context = VshowApplication.getInstance();
                }

                thumbnailView.setBackgroundColor(
                        context.getResources().getColor(com.talriza.chat.net.R.color.color_2e324b));

                if (thumbnailGenerator == null){

                    thumbnailGenerator = new ThumbnailGenerator(context);
                }

                Context callbackContext = context;
                thumbnailGenerator.loadThumbnail(mediaInfo.type, mediaInfo.id, 0,
                        (key, bitmap) -> onThumbnailGenerated(callbackContext, key, bitmap));
            }
        }
    }

    private void onThumbnailGenerated(Context context, int key, Bitmap bitmap) {

        // Drops results meant for other media, because the generator is keyed by type and id.
        if (key == ThumbnailGenerator.makeKey(mediaInfo.type, mediaInfo.id)) {

            applyScaleType(bitmap.getWidth(), bitmap.getHeight());

            thumbnailView.setBackgroundColor(
                    context.getResources().getColor(com.talriza.chat.net.R.color.colorPrimaryDark));
            thumbnailView.setImageBitmap(bitmap);
        }
    }

    private void onErrorDialogConfirm(DialogInterface dialog, int which) {

        if (getActivity() != null) {

            getActivity().finish();
        }
    }

    public static VideoPlayerFragment newInstance(MediaInfo info, int position) {

        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("args_key_info", info);
        bundle.putInt("ARGS_KEY_POSITION", position);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The position is read before the media, so loadThumbnail() and later playback see both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {

            position = bundle.getInt("ARGS_KEY_POSITION", 0);

            Serializable serializable = bundle.getSerializable("args_key_info");
            if (serializable instanceof MediaInfo) {

                mediaInfo = (MediaInfo) serializable;
                loadThumbnail();
            }
        }
    }

    @Override
    protected boolean shouldTrackPv() {

        return false;
    }

    @Override
    public String getClsName() {

        return "VideoPlayerFragment";
    }

    /**
     * canReportPv() decides whether this page takes the shared player or gives it up.
     */
    @Override
    protected void trackPageView() {

        super.trackPageView();

        if (canReportPv()) {

            startPlayback();
        } else {

            releasePlayer();
        }
    }

    private void startPlayback() {

        SimpleExoPlayer player = PlayerManager.getInstance().getPlayer(getContext());
        player.addListener(playerListener);
        player.addVideoListener(new VideoListener() {

            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                           float pixelWidthHeightRatio) {

            }

            @Override
            public void onRenderedFirstFrame() {

            }
        });

        // Returning to the page that already owns playback just resumes it, without rebinding the
        // view or reloading the source.
        if (PlayerManager.getInstance().getPlayingPosition() == position) {

            PlayerManager.getInstance().play(position);
            return;
        }

        // 1 is the idle playback state
        if (player.getPlaybackState() != Player.STATE_IDLE) {

            player.stop(true);
        }
        // The player is shared, so it is detached first. This drops any earlier binding before it
        // is attached to this page's view.
        playerView.setPlayer(null);
        playerView.setPlayer(player);
        playerView.setUseController(true);
        playerView.setResizeMode(0);
        playerView.setControllerShowTimeoutMs(3100);

        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        File mediaFile = new File(mediaInfo.filePath);
        // An unreadable or missing file shows the error dialog instead of loading a source.
        // Ownership then stays with the previous page.
        if (mediaFile.exists() && mediaFile.canRead()) {

            Uri uri = Uri.fromFile(mediaFile);
            player.prepare(PlayerManager.getInstance().createMediaSource(getContext(), "albumVideo",
                    uri));
            PlayerManager.getInstance().play(position);
        } else {

            showErrorDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_player_fragment_layout, container, false);
        playerView = view.findViewById(R.id.player_view);
        thumbnailView = view.findViewById(R.id.iv_thumbnail);
        loadThumbnail();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle outState) {

        super.onActivityCreated(outState);
    }

    private void showThumbnail() {

        if(thumbnailView != null) {

            thumbnailView.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorDialog() {

        Activity activity = getActivity();
        // Walks up to the top-level activity, since the dialog is shown on that one. Finishing
        // activities get no dialog.
        while ((activity != null) && (activity.getParent() != null)) {

            activity = activity.getParent();
        }
        if ((activity != null) && (!activity.isFinishing())) {

            // Under automated monkey testing, the fragment finishes its activity instead of
            // opening a modal dialog that would block the run.
            if (MonkeyDetector.isUserMonkey()) {

                getActivity().finish();
            } else {

                new androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(R.string.message_file_corruption)
                        .setPositiveButton(getString(com.talriza.chat.net.R.string._ok),
                                (dialog, which) -> onErrorDialogConfirm(dialog, which))
                        .setCancelable(false).show();
            }
        }
    }

    /**
     * Removes the listener so that later player events no longer touch this hidden page. The
     * thumbnail is shown again to cover the detached view.
     */
    private void releasePlayer() {

        PlayerManager.getInstance().getPlayer(getContext()).removeListener(playerListener);

        if (PlayerManager.getInstance().getPlayingPosition() == position) {

            PlayerManager.getInstance().pause(position);
        }

        showThumbnail();
    }

    /**
     * Releases the generator with the view. Nulling it lets loadThumbnail() create a new one if
     * needed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (thumbnailGenerator != null) {

            thumbnailGenerator.shutdown();
            thumbnailGenerator = null;
        }
    }
}
