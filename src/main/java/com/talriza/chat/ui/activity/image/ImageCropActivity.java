/*
 * Shows an image from the intent's data Uri under a crop frame sized from the cropWidth and
 * cropHeight extras (544 by 960 when absent), and returns the cropped image to the caller. A
 * confirm or bottom-bar tap goes through requestCrop, which reads the frame rectangle from
 * ClipView, cuts the bitmap from ClipImageView and hands it to ImageCropViewModel. The resulting
 * Uri comes back through the LiveData observed in observeViewModel, and onCropResult turns it into
 * the activity result. When a MediaInfo was passed, the result carries that object updated with
 * the new path and size; otherwise it carries the Uri plus the crop size. With album options in
 * the intent, a replace button opens the album picker, and its OK result is forwarded unchanged.
 */
package com.talriza.chat.ui.activity.image;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tn.lib.view.ToolBar;
import com.talriza.chat.R;
import com.talriza.chat.camera.mvcut.album.AlbumOptionsBuildr;
import com.talriza.chat.camera.mvcut.album.ExtraType;
import com.talriza.chat.camera.mvcut.album.MvCutAlbumSelectActivity;
import com.talriza.chat.camera.mvcut.album.MvItemData;
import com.talriza.chat.camera.mvcut.album.MvVideoItemData;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.ImageCropViewModel;
import com.talriza.chat.ui.customview.ClipImageView;
import com.talriza.chat.ui.customview.ClipView;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.ViewUtils;

import app.base.page.BasePageActivity;
import app.util2.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.TuplesKt;

public class ImageCropActivity extends BasePageActivity {

    private ClipImageView cropImageView;
    private ClipView clipView;
    private ToolBar toolBar;
    /**
     * Set in onCreate from the args_key_info extra and null when the caller used start; whether it
     * is null selects the result shape in onCropResult.
     */
    private MediaInfo mediaInfo;
    private ImageCropViewModel viewModel;
    private boolean fromCoverEdit = false;
    /**
     * Non-null only when the intent has mv_album_info, and that alone decides whether the replace
     * button is shown, so onMvCutClicked can rely on it.
     */
    private AlbumOptionsBuildr albumOptions = null;
    /**
     * Created on first use in onMvCutClicked and kept across clicks; it is sent to the picker as
     * the item list of the extra data.
     */
    private List<MvItemData> mvItemDataList;

    /**
     * Guards against starting a second crop from repeated taps; nothing in this class clears it,
     * so once a crop has been requested later taps do nothing.
     */
    private AtomicBoolean cropRunning = new AtomicBoolean();

    private void requestCrop() {
        if (cropRunning.compareAndSet(false, true)) {
            clipAndSubmit();
        }
    }

    /**
     * Null views give a null rectangle or bitmap, which are passed to the view model as they are.
     * Any exception from clipping or submitting is only printed, so this method sets no result.
     */
    private void clipAndSubmit() {
        try {
            Rect cropRect = clipView == null ? null : clipView.rect();
            Bitmap cropBitmap = cropImageView == null ? null : cropImageView.clip(cropRect);
            viewModel.cropImage(cropBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the crop outcome into the activity result and closes the page. A null Uri, which back
     * also sends, cancels; otherwise the result shape depends on whether a MediaInfo came with the
     * intent. The 544 and 960 fallbacks match the defaults onCreate uses when the size extras are
     * missing.
     */
    private void onCropResult(Uri u) {
        if (u == null) {
            setResult(RESULT_CANCELED);
        } else {
            if(mediaInfo == null) {
                Intent intent = new Intent();
                intent.setData(u);
                intent.putExtra("cropWidth", clipView != null ? clipView.cropWidth() : 544);
                intent.putExtra("cropHeight", clipView != null ? clipView.cropHeight() : 960);
                setResult(RESULT_OK, intent);
            } else {
                // A MediaInfo with no crop path yet gets its main file path replaced by the
                // cropped file; one that already has a crop path keeps its file path, and only the
                // crop path is updated.
                if(TextUtils.isEmpty(mediaInfo.cropFilePath)){
                    mediaInfo.setFilePath(u.getPath());
                } else {
                    mediaInfo.cropFilePath = u.getPath();
                }
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                // Width and height are overwritten with the frame's crop size, so the receiver
                // sees the cropped dimensions rather than the source image's.
                mediaInfo.width = clipView != null ? clipView.cropWidth() : 544;
                mediaInfo.height = clipView != null ? clipView.cropHeight() : 960;
                bundle.putSerializable("croppic", mediaInfo);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
            }

        }
        finish();
    }

    /**
     * Must run before any crop is requested, since clipAndSubmit uses viewModel; onCreate calls it
     * last. Observing with this activity as owner ties delivery of the cropped Uri to its
     * lifecycle.
     */
    private void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(ImageCropViewModel.class);
        viewModel.getCroppedUri().observe(this, u -> onCropResult(u));
    }

    /**
     * Prepares the album options for replacing this image and opens the picker with request code
     * 100. The picker is limited to one selection in replace mode, and onActivityResult passes its
     * OK result straight back to this page's caller.
     */
    private void onMvCutClicked(View view) {
        albumOptions.maxSelectSize(1);
        albumOptions.isReplaceEnter(true);
        if (mvItemDataList == null) {
            mvItemDataList = new ArrayList<>();
        }
        // 当前选择的图片，可以去掉去列表
        Pair<MvDetailInfo, List<MvItemData>> originData;
        Pair<ExtraType, Pair<MvDetailInfo, List<MvItemData>>> data = albumOptions.build().getExtraData();
        ExtraType type = data == null ? null : data.getFirst();
        MvDetailInfo mvDetailInfo = null;
        // Only MV_CUT extra data is examined; any other or missing type sends a null detail
        // together with the current item list.
        if(type == ExtraType.MV_CUT){
            Object obj = data.getSecond();
            if(!(obj instanceof Pair)){
                return;
            }
            originData = (Pair<MvDetailInfo, List<MvItemData>>)obj;
            // This local list shadows the field: items are read from the options' data, and the
            // matching one is added to the field list.
            List<MvItemData> mvItemDataList = originData.getSecond();
            if(mvItemDataList != null && !mvItemDataList.isEmpty()){
                for(MvItemData itemData : mvItemDataList){
                    if(itemData instanceof MvVideoItemData) {
                        final MvVideoItemData mvVideoItemData = (MvVideoItemData)itemData;
                        MediaInfo mediaInfo = mvVideoItemData.getMediaInfo();
                        // Matches by MediaInfo id against the image being cropped. The match has
                        // its MediaInfo cleared before it is queued, and the loop stops at the
                        // first match.
                        if(mediaInfo != null && mediaInfo.id == this.mediaInfo.id){
                            mvVideoItemData.setMediaInfo(null);
                            this.mvItemDataList.add(mvVideoItemData);
                            break;
                        }
                    }
                }
            }
            Object mvDetailInfoObj = originData.getFirst();
            if(mvDetailInfoObj instanceof MvDetailInfo){
                mvDetailInfo = (MvDetailInfo) mvDetailInfoObj;
            }
        }
        // The extra data is rebuilt as MV_CUT paired with the detail found above, which may be
        // null, and the field list.
        Pair<MvDetailInfo, List<MvItemData>> finalPair = TuplesKt.to(mvDetailInfo, this.mvItemDataList);
        albumOptions.extraData(TuplesKt.to(ExtraType.MV_CUT, finalPair));
        MvCutAlbumSelectActivity.Companion.launch(this, 100, albumOptions);
    }

    /**
     * Opens the crop page for a plain Uri result: on OK, the returned intent's data is the cropped
     * file Uri and its cropWidth and cropHeight extras give the size. A failure to launch is
     * swallowed, so the caller gets no callback.
     */
    public static void start(Activity ctx, Uri imageUri, int requestCode, int targetWidth, int targetHeight) {
        Intent intent = new Intent(ctx, ImageCropActivity.class);
        intent.setData(imageUri);
        intent.putExtra("cropWidth", targetWidth);
        intent.putExtra("cropHeight", targetHeight);

        try {
            ctx.startActivityForResult(intent, requestCode);
        } catch (Exception ignore) {
        }
    }

    /**
     * Like start, but also passes a MediaInfo that onCropResult updates and returns under the
     * croppic extra, plus a flag that only changes the page id.
     */
    public static void startWithInfo(Activity ctx, Uri imageUri, int requestCode, int targetWidth, int targetHeight, MediaInfo mediaInfo, boolean fromCoverEdit) {
        Intent intent = new Intent(ctx, ImageCropActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args_key_info", mediaInfo);
        intent.putExtras(bundle);
        intent.setData(imageUri);
        intent.putExtra("cropWidth", targetWidth);
        intent.putExtra("cropHeight", targetHeight);
        intent.putExtra("intent_from_cover_edit", fromCoverEdit);

        try {
            ctx.startActivityForResult(intent, requestCode);
        } catch (Exception ignore) {
        }
    }

    public static void startWithDefaults(Activity ctx, Uri imageUri, int requestCode, int targetWidth, int targetHeight, MediaInfo mediaInfo) {
        // 默认非来自封面编辑页
        startWithInfo(ctx, imageUri, requestCode, targetWidth, targetHeight, mediaInfo, false);
    }

    /**
     * Sets bottom_next, which makes onCreate show the bottom layout instead of the toolbar confirm
     * icon; that layout's tv_ignore button runs the same crop request.
     */
    public static void startForBottomNext(Activity ctx, Uri imageUri, int requestCode, int targetWidth, int targetHeight, MediaInfo mediaInfo, boolean bottomNext) {
        Intent intent = new Intent(ctx, ImageCropActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args_key_info", mediaInfo);
        intent.putExtras(bundle);
        intent.setData(imageUri);
        intent.putExtra("cropWidth", targetWidth);
        intent.putExtra("cropHeight", targetHeight);
        intent.putExtra("bottom_next", bottomNext);

        try {
            ctx.startActivityForResult(intent, requestCode);
        } catch (Exception ignore) {
        }
    }

    /**
     * Only request code 100 with OK and data is handled here. The album picker's result becomes
     * this page's result unchanged, and the page closes without cropping.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null && resultCode == Activity.RESULT_OK && requestCode == 100){
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(false);
        final Intent intent = getIntent();
        final Uri imageUri = intent.getData();
        final int targetWidth = intent.getIntExtra("cropWidth", 544);
        final int targetHeight = intent.getIntExtra("cropHeight", 960);
        final String fgPath = intent.getStringExtra("foreground_image_file_path");
        final boolean type = intent.getBooleanExtra("bottom_next", false);
        // getExtras may be null, or the stored value may not be a MediaInfo; either failure is
        // caught and leaves mediaInfo null.
        try {
            mediaInfo = (MediaInfo) getIntent().getExtras().getSerializable("args_key_info");
        } catch (Exception e) {
            mediaInfo = null;
        }
        if (getIntent().hasExtra("intent_from_cover_edit")) {
            fromCoverEdit = getIntent().getBooleanExtra("intent_from_cover_edit", false);
        }
        if(getIntent().hasExtra("mv_album_info")){
            albumOptions = (AlbumOptionsBuildr) getIntent().getExtras().getSerializable("mv_album_info");
        }
        setContentView(R.layout.activity_image_crop);
        
        toolBar = findViewById(R.id.toolbar_title);
        AndroidUtils.addStatusBarPadding(toolBar);
        toolBar.setTitleText(R.string.cliptitle);
        toolBar.setTitleTextColor(ContextCompat.getColor(this, com.talriza.chat.net.R.color.cl38));
        toolBar.setIvBackImageResource(R.drawable.icon_back_btn);
        toolBar.setIvBackOnClickListener(v -> onBackButtonClicked(v));
        // type holds the bottom_next flag. False shows the toolbar confirm icon, which animates
        // before cropping; true shows the layout_sure bar, whose tv_ignore button crops at once
        // with no click animation.
        if (!type) {
            toolBar.setIvRightAction1Visible(View.VISIBLE);
            if (toolBar.getIvRightAction1ImageView() != null){
                toolBar.getIvRightAction1ImageView().setBackgroundResource(com.talriza.chat.net.R.drawable.libui_main_btn_selector);
                // Sets the confirm button to 52 by 28 in the units SizeUtils.dp2px returns, with fixed
                // padding.
                toolBar.getIvRightAction1ImageView().getLayoutParams().width = SizeUtils.dp2px(52.0F);
                toolBar.getIvRightAction1ImageView().getLayoutParams().height = SizeUtils.dp2px(28.0F);
                // setPadding takes pixels, so these values are not scaled by screen density the
                // way the size above is.
                toolBar.getIvRightAction1ImageView().setPadding(15,7,15,7);
            }
            toolBar.setIvRightAction1ImageResource(R.drawable.fg_confirm);
            toolBar.setIvRightAction1OnClickListener(v -> onRightActionClicked(v));
        } else {
            findViewById(R.id.layout_sure).setVisibility(View.VISIBLE);
            TextView btnNeedDiscard = findViewById(R.id.tv_ignore);
            btnNeedDiscard.setOnClickListener(this::onSkipClicked);
        }

        if(albumOptions != null){
            TextView mvReplaceFace = findViewById(R.id.tv_replace);
            mvReplaceFace.setVisibility(View.VISIBLE);
            mvReplaceFace.setOnClickListener(this::onMvCutClicked);
        }

        cropImageView = findViewById(R.id.civ_image);
        clipView = findViewById(R.id.fv_view);
        // Both views get the same target size, so the frame and the clipping agree; for example,
        // start with 720 and 1280 gives a 720 by 1280 frame and crop.
        clipView.setStartWH(targetWidth, targetHeight);
        cropImageView.setCropWH(targetWidth, targetHeight);

        // The optional foreground image is laid over the crop area, with its layout params set to
        // the target size in pixels.
        if (!TextUtils.isEmpty(fgPath)) {
            ImageView foregroundImageView = findViewById(R.id.fg_iv);
            ViewGroup.LayoutParams layoutParams = foregroundImageView.getLayoutParams();
            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
            Glide.with(this).load(fgPath).into(foregroundImageView);
        }

        // setResource is left empty, so the target draws no placeholder or resource by itself. The
        // loaded drawable is set explicitly once ready, and only then are the activity's action
        // views made visible.
        Glide.with(cropImageView).load(imageUri).into(new ImageViewTarget<Drawable>(cropImageView) {
            @Override
            protected void setResource(@Nullable Drawable placeholder) {

            }

            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                super.onResourceReady(drawable, transition);
                cropImageView.setImageDrawable(drawable);
                ViewUtils.setActivityActionVisibility(ImageCropActivity.this, View.VISIBLE);
            }
        });
        observeViewModel();
    }

    /**
     * Back plays the click animation and then cancels through onCropResult(null), which also
     * finishes the page.
     */
    private void onBackClicked(View view) {
        AnimUtils.animateClick(view, (v, animator) -> onBackAnimationEnd(v, animator));
    }

    /**
     * Confirm waits for the click animation to end before requesting the crop.
     */
    private void onConfirmClicked(View view) {
        AnimUtils.animateClick(view, (v, animator) -> onConfirmAnimationEnd(v, animator));
    }

    private void onBackAnimationEnd(View view, Animator animator) {
        onCropResult(null);
    }

    private void onConfirmAnimationEnd(View view, Animator animator) {
        requestCrop();
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    /**
     * fromCoverEdit is set in onCreate, so any call before that returns the non-cover-edit id.
     */
    @Override
    public int getPageId() {
        return fromCoverEdit ? 91 : 74;
    }

    /************************** event handling code ds*************************************/
    private void onBackButtonClicked(View v) {
        onBackClicked(v);
    }

    private void onRightActionClicked(View v) {
        onConfirmClicked(v);
    }

    private void onSkipClicked(View v) {
        requestCrop();
    }
    /************************** event handling code de*************************************/
}
