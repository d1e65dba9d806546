/*
 * Shows a full-screen popup that loads an image from a Uri into a crop view. When the user
 * confirms, it clips the framed square to a bitmap, writes it as a JPEG into the app cache, and
 * hands the file and bitmap to a callback. One shared instance lives in a static field. The popup
 * field is shared between showCropPopup, the two click handlers and dismissPopup, so the handlers
 * act on whichever window is current when they are tapped.
 */
package com.talriza.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.ScreenUtils;
import com.rentevo.mvlibrary.utils.MediaFileUtils;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.ui.customview.ClipImageView;
import com.talriza.chat.ui.customview.ClipView;

import java.io.File;
import java.io.FileOutputStream;

public class ImageCropPopup {
    
    /**
     * Built lazily by getInstance and set back to null by release, so the next getInstance call
     * after a release creates a fresh object.
     */
    private static ImageCropPopup instance;
    /**
     * The window currently on screen; each showCropPopup call replaces it, and dismissPopup clears
     * it only when it was showing.
     */
    private PopupWindow popup;
    
    public interface CropCallback {
        /**
         * croppedFile is the JPEG already written and closed under the cache "image" folder;
         * bitmap is the clipped image that was compressed into it.
         */
        void onCropped(File croppedFile, Bitmap bitmap);
    }

    public static ImageCropPopup getInstance() {
        if (instance == null) {
            instance = new ImageCropPopup();
        }
        return instance;
    }

    /**
     * Closes any showing popup and drops the shared instance; a caller still holding the old
     * reference keeps a working object.
     */
    public void release() {
        dismissPopup();
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * A popup that was created but never shown, for example because showAtLocation threw, is left
     * referenced here.
     */
    private void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Inflates a new layout on every call, so state from an earlier crop does not carry over into
     * this one.
     */
    public void showCropPopup(Uri photoUri, View view, Context context, CropCallback callback) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.crop_head_image, null);
        ClipImageView clipIv = dialogView.findViewById(R.id.clipIv);
        ClipView clipView = dialogView.findViewById(R.id.clipView);

        clipView.setSizeNeedChange(false);
        int screenW = ScreenUtils.getScreenWidth();
        // The crop square is the screen width minus the padding on both sides when the screen is
        // under 600 px wide, otherwise a fixed 600; for example, width 480 with padding 40 gives
        // 480 - 80 = 400.
        int cropSize = screenW < 600 ? screenW - 2 * ClipView.mHorizontalPadding : 600;

        clipView.setStartWH(cropSize, cropSize);
        clipView.setNeedDivider(false);
        // TYPE_START is static on ClipView, so this assignment applies to every ClipView, not only
        // this one.
        ClipView.TYPE_START = 1;

        GlideHelper.getRequestManager(clipIv).load(photoUri)
                .into(clipIv);

        FrameLayout cancel = dialogView.findViewById(R.id.flFinish);
        FrameLayout done = dialogView.findViewById(R.id.flDone);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps that arrive after the popup was dismissed or before it was stored.
                if (null == popup || !popup.isShowing()) {
                    return;
                }

                try {
                    Rect rect = null;
                    if (clipView != null){
                        rect = clipView.rect();
                    }

                    Bitmap bitmap = clipIv.clip(rect);
                    // Files land at <cache root>/image/<millis>temp_crop.jpg, for example
                    // 1234567890123temp_crop.jpg, so repeated crops do not overwrite each other.
                    File cropFile = new File(MediaFileUtils.getCacheRoot(VshowApplication.getInstance()), "image");
                    // A failed mkdirs is only logged; the stream below then throws, the empty
                    // catch swallows it, and the popup closes with no callback.
                    if (!cropFile.exists() && !cropFile.mkdirs()) {
                        Log.e("cropdev", "cropImage, mkdirs failed, file is " + cropFile.getAbsolutePath());
                    }
                    String path = cropFile.getAbsolutePath() + File.separator;
                    String fileName = System.currentTimeMillis() + "temp_crop." + "jpg";
                    File file = new File(path, fileName);
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // Quality 100 is the highest JPEG quality setting.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        // Closing in finally releases the file handle even when compress or flush
                        // throws.
                        fos.close();
                    }
                    if (null != callback) {
                        // The callback runs only after the file is fully written and closed, on
                        // the thread that delivered the click.
                        callback.onCropped(file, bitmap);
                    }
                } catch (Exception e) {
                }
                // Runs whether the crop succeeded or an exception was swallowed above, so the
                // popup always closes after Done.
                dismissPopup();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
                // Unlike Done, Cancel also drops the shared instance.
                release();
            }
        });

        try {
            popup = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            // A transparent colour drawable gives the window a non-null background, which
            // PopupWindow needs before it will handle outside touches on older platform versions.
            popup.setBackgroundDrawable(new ColorDrawable(0));
            popup.update();
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // With MATCH_PARENT sizes and Gravity.FILL at 0,0, the popup covers the whole window;
            // the anchor view only supplies the window token.
            popup.showAtLocation(view, Gravity.FILL, 0, 0);
        } catch (Exception e) {
            // A failure to show is only printed, so the callback never fires for this call.
            e.printStackTrace();
        }
    }
}
