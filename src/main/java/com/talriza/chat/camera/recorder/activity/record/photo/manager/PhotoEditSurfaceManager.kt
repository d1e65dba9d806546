/*
 * Drives a GL photo editor for a recorded image inside a fragment. onShow finds the GLSurfaceView
 * in the activity layout. initRecord then reads the upload info and filter params from the
 * arguments, decodes the image, builds a PhotoEditor on that surface and installs a renderer that
 * forwards GL callbacks to it. The chosen filter is applied on the main thread afterwards.
 * setFilter and the storyboard methods do nothing while photoEditor is null, for example after
 * onRelease.
 */
package com.talriza.chat.camera.recorder.activity.record.photo.manager

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.FileUtils
import com.galviza.lannetro.photoeditor.PhotoEditor
import com.talriza.chat.R
import com.talriza.chat.camera.recorder.activity.record.photo.PhotoFilterParam
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import app.lifecycle2.FragmentLifecycleLogger
import logging.Logger
import lifecycle.ActivityHelper

class PhotoEditSurfaceManager(context: Context) : FragmentLifecycleLogger(context) {

    var photoEditor: PhotoEditor? = null
        private set
    private var filterParam: PhotoFilterParam? = null
    private var photoBitmap: Bitmap? = null
    private var uploadVideoInfo: AfUploadVideoInfo? = null
    private var rootView: View? = null
    private var glSurfaceView: GLSurfaceView? = null

    /**
     * These run on the GL thread and are null-safe, so frames before the editor exists or after
     * release are skipped.
     */
    private val renderer = object : GLSurfaceView.Renderer {
        override fun onDrawFrame(gl: GL10?) {
            photoEditor?.onDraw()
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            photoEditor?.onSurfaceChanged(width, height)
        }

        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            photoEditor?.onCreated()
        }
    }

    private fun deleteRecordFileAsync() {
        if (TextUtils.isEmpty(uploadVideoInfo?.recordPath)) {
            return
        }
        Thread {
            FileUtils.delete(uploadVideoInfo?.recordPath)
        }.start()
    }

    @SuppressLint("CheckResult")
    private fun initRecord() {
        if (fragment?.arguments?.getSerializable("upload_video_param") != null) {
            uploadVideoInfo = fragment?.arguments?.getSerializable("upload_video_param") as AfUploadVideoInfo?
        }
        // The non-null cast throws if key_photo_params is missing, so the arguments must carry a
        // PhotoFilterParam.
        filterParam = fragment?.arguments?.getSerializable("key_photo_params") as PhotoFilterParam

        Observable.create<String> {
            Logger.log(tag, "use filter ->1")
            photoBitmap = ImageUtils.getBitmap(uploadVideoInfo?.recordPath)
            // The editor is built only when the image decoded and the surface was found; otherwise
            // photoEditor stays null and every call to it becomes a no-op.
            if (photoBitmap != null && glSurfaceView != null) {
                photoEditor = PhotoEditor.Builder(context)
                        .setPhotoBitmap(photoBitmap)
                        .setGLSurfaceView(glSurfaceView)
                        .build()
            }
            // GLSurfaceView needs the client version before setRenderer, and the render mode after
            // it. WHEN_DIRTY draws only on request, not continuously.
            glSurfaceView?.setEGLContextClientVersion(2)
            glSurfaceView?.setRenderer(renderer)
            glSurfaceView?.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
            // The emitted value is ignored; emitting it only triggers the main-thread step below.
            it.onNext("")
        }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Logger.log("xp-android", "use filterPath=${filterParam?.filterPath}")
                    setFilter(filterParam?.filterPath)
                    ActivityHelper.register(context, PhotoEditControllerManager::class.java)?.showTip(filterParam?.filterName, true)
                }
        // Observable.create has no subscribeOn, so its block runs synchronously inside
        // subscribe(). The bitmap is therefore decoded from recordPath before this deletes the
        // file.
        deleteRecordFileAsync()
    }

    override fun onShow() {
        super.onShow()
        rootView = activity?.findViewById(R.id.rl_root)
        glSurfaceView = rootView?.findViewById(R.id.camera_preview_surface_view)
        glSurfaceView?.setZOrderOnTop(true)
        glSurfaceView?.setZOrderMediaOverlay(true)
        // initRecord uses glSurfaceView, so the lookups above must come first.
        initRecord()
    }

    override fun onRelease() {
        super.onRelease()
        // After this, setFilter, the storyboard calls and the renderer callbacks all do nothing.
        photoEditor = null
    }

    fun getFilterPath(): String? {
        return filterParam?.filterPath
    }

    fun setFilter(filterPath: String?) {
        photoEditor?.setFilter(filterPath)
    }

    fun setStoryboardFilter(leftFile: String, rightFile: String) {
        photoEditor?.setStoryboardFilter(leftFile, rightFile)
    }

    fun updateStoryboardProgress(progress: Float) {
        photoEditor?.updateStoryboardProcess(progress)
    }
}
