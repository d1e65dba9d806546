/*
 * Launches the image and video crop screens from an activity. When a fragment is given, that
 * fragment launches instead, so the result comes back to it. Image crops pass the target size and
 * the real screen size to AndroidUtils.crop, then send the resulting size as extras to
 * ImageCropActivity, along with the media info, file URI and album options. Video crops pack the
 * asset's id, size and duration, plus a media info, into CropVideoInfo and hand it to
 * MvCutVideoCropActivity.start. Missing sizes fall back to MvCutDefaults' 544×960.
 */
package com.talriza.chat.camera.mvcut

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.talriza.chat.camera.mvcut.album.AlbumOptionsBuildr
import com.talriza.chat.camera.mvcut.album.MvVideoItemData
import com.talriza.chat.camera.mvcut.crop.CropVideoInfo
import com.talriza.chat.camera.mvcut.crop.MvCutVideoCropActivity
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.ui.activity.image.ImageCropActivity
import app.util2.AndroidUtils
import java.io.File

object MvCutNavigator {
    /**
     * Returns whatever array AndroidUtils.crop builds from the target size and the real screen
     * width and height. Callers check its length before use, as startImageCrop does.
     */
    fun computeCropSize(
        activity: FragmentActivity,
        targetCropWidth: Int,
        targetCropHeight: Int
    ): IntArray {
        val cropRange = AndroidUtils.crop(
            targetCropWidth, targetCropHeight,
            AndroidUtils.getRealScreenWidth(activity),
            AndroidUtils.getRealHeigh(activity)
        )
        return cropRange
    }

    fun startImageCrop(
        activity: FragmentActivity,
        fragment: Fragment? = null,
        requestCode: Int,
        mediaInfo: MediaInfo,
        targetCropWidth: Int = MvCutDefaults.getDefaultWidth(),
        targetCropHeight: Int = MvCutDefaults.getDefaultHeight(),
        foregroundImageFilePath: String? = null,
        albumOptions: AlbumOptionsBuildr? = null
    ) {
        val filePath = mediaInfo.filePath
        // A null or empty path ends the call silently, with no activity started.
        if (filePath.isNullOrEmpty()) {
            return
        }
        val uri = Uri.fromFile(File(filePath))
        val cropRange = computeCropSize(activity, targetCropWidth, targetCropHeight)
        var cropWidth = 0
        var cropHeight = 0
        // Any array that doesn't have exactly two entries leaves both sizes at 0, and the check
        // below then skips the launch. A zero or negative width or height is skipped the same way.
        if (cropRange.size == 2) {
            cropWidth = cropRange[0]
            cropHeight = cropRange[1]
        }

        if (cropWidth > 0 && cropHeight > 0) {
            val intent = Intent(activity, ImageCropActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("args_key_info", mediaInfo)
            intent.putExtras(bundle)
            intent.data = uri
            intent.putExtra("cropWidth", cropWidth)
            intent.putExtra("cropHeight", cropHeight)
            intent.putExtra("foreground_image_file_path", foregroundImageFilePath)
            intent.putExtra("bottom_next", true)
            intent.putExtra("mv_album_info", albumOptions)
            // With a fragment, the fragment starts the activity, so the result for requestCode is
            // delivered to it. Otherwise the activity receives the result.
            if (fragment == null) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                fragment.startActivityForResult(intent, requestCode)
            }
        }
    }

    fun startVideoCrop(
        activity: FragmentActivity,
        fragment: Fragment? = null,
        requestCode: Int,
        info: MediaInfo?,
        item: MvVideoItemData,
        flag: Boolean = false,
        albumOptions: AlbumOptionsBuildr? = null
    ) {
        val mediaInfo = item.mediaInfo
        // The item's own media info wins, and info is used only when the item has none. If both
        // are null, nothing is launched.
        val bizMediaInfo = if (mediaInfo != null) {
            mediaInfo
        } else {
            info
        }
        if (bizMediaInfo == null) {
            return
        }
        val assetItem = item.assetItem
        val assetId = assetItem?.id!!
        // A null width or height falls back independently to 544 or 960.
        val width = assetItem?.width ?: MvCutDefaults.getDefaultWidth()
        val height = assetItem?.height ?: MvCutDefaults.getDefaultHeight()
        // The duration defaults to 2.0 and is multiplied by 1000, then truncated to Int. For
        // example, the default gives 2000, and 1.2345 gives 1234.
        val duration = (assetItem?.cacDuration ?: 2.0f)
        val cropVideoInfo = CropVideoInfo(
            assetId, bizMediaInfo,
            width, height,
            (duration * 1000).toInt(), flag
        )
        MvCutVideoCropActivity.start(activity, fragment, cropVideoInfo, requestCode, albumOptions)
    }
}
