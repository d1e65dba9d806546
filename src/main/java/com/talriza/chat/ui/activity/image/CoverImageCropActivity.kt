/*
 * Lets the user frame an image, received as the launching intent's data URI, inside a crop area as
 * wide as the screen and 185dp tall, then saves the framed part as a JPEG and returns its file URI
 * as the result. onCreate finds the four views, then initViews loads the image and gives the clip
 * view and the image view the same size, and then bindListeners wires the two buttons. On confirm,
 * cropImage takes the clip view's rectangle, has the image view clip that area and writes the
 * bitmap under a work directory.
 */
package com.talriza.chat.ui.activity.image

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import app.base.page.BasePageActivity
import com.rentevo.mvlibrary.utils.MediaFileUtils
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.net.glide.GlideUtil
import com.talriza.chat.ui.customview.ClipImageView
import com.talriza.chat.ui.customview.ClipView
import com.talriza.chat.ui.customview.MyImageView
import app.util2.AndroidUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CoverImageCropActivity : BasePageActivity() {

    companion object {
        private const val TAG = "CoverImageCropActivity"
    }

    private var cropImageView: ClipImageView? = null
    private var clipView: ClipView? = null
    private var confirmView: TextView? = null
    private var cancelView: MyImageView? = null

    override fun isLogEnabled(): Boolean {
        return true
    }

    override fun getPageId(): Int {
        return 82
    }

    fun initViews() {
        GlideUtil.load(applicationContext, intent.data, cropImageView)

        // 185dp is converted to pixels, and both views get this same width and height so that the
        // rectangle from the clip view lines up with the image view's crop area.
        val height = VshowApplication.getInstance().dpToPx(185f)
        val screenWidth = AndroidUtils.getScreenWidth(VshowApplication.getInstance())
        clipView?.run {
            setNeedDivider(false)
            setStartWH(screenWidth, height)
            setSizeNeedChange(false)
        }
        cropImageView?.run {
            setCropWH(screenWidth, height)
        }
    }

    fun bindListeners() {
        // Cropping and the file write run on the main thread at click time, and a null URI leaves
        // the screen open.
        confirmView?.setOnClickListener { setResultAndFinish(cropImage()) }
        cancelView?.setOnClickListener { finish() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cover_image_crop)
        cropImageView = findViewById(R.id.iv_face_image)
        clipView = findViewById(R.id.clip_view)
        confirmView = findViewById(R.id.tv_skip)
        cancelView = findViewById(R.id.iv_back)

        initViews()
        bindListeners()
    }

    private fun cropImage(): Uri? {
        var fOut: FileOutputStream? = null
        try {
            val clipRect = clipView!!.rect()
            val bitmap = cropImageView!!.clip(clipRect)

            val rootWorkDir = File(MediaFileUtils.getWorkDir(VshowApplication.getInstance()), "image")
            // A failed mkdirs is only logged; the FileOutputStream below then throws
            // FileNotFoundException, an IOException, which is caught and gives null.
            if (!rootWorkDir.exists() && !rootWorkDir.mkdirs()) {
                Log.e(TAG, "cropImage, mkdirs failed, file is ${rootWorkDir.absolutePath}")
            }

            val workDir = File(rootWorkDir, "crop")
            if (!workDir.exists() && !workDir.mkdirs()) {
                Log.e(TAG, "cropImage, mkdirs failed, file is ${workDir.absolutePath}")
            }

            val filePath = workDir.absolutePath
            // The name is the current time in milliseconds followed by "_mv.jpg".
            val fileName = System.currentTimeMillis().toString() + "_mv.jpg"
            val file = File(filePath, fileName)
            fOut = FileOutputStream(file)

            // 100表示最高质量
            if (bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fOut) != true) {
                file.delete()
                return null
            }
            return Uri.fromFile(file)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // This runs on every exit path, and flush and close each have their own try so that
            // close still runs when flush throws.
            fOut?.run {
                try {
                    flush()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    private fun setResultAndFinish(imageUri: Uri?) {
        // With no URI the activity stays open and sets no result.
        val uri = imageUri ?: return
        val intent = Intent()
        intent.data = uri
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
