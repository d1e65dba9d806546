/*
 * Supplies thumbnails for a video timeline by checking the in-memory BitmapCache, then DiskCache,
 * then decoding frames with MediaMetadataRetriever. loadBitmapsFromDisk moves disk hits into
 * memory and hands the rest to extractBitmaps, which decodes each frame in its own coroutine,
 * stores it, and calls refresh on the main thread. activeTasks and pendingPts, guarded by the
 * helper's monitor, allow one decode batch at a time and skip queued timestamps.
 */
package com.talriza.chat.camera.mvcut.crop.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import com.bumptech.glide.Glide
import com.talriza.chat.R
import java.io.File
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class VideoFrameHelper(
    private val context: Context,
    private val path: String,
    private val trackConfig: CropViewConfig,
    private val refresh: () -> Unit,
) : CoroutineScope {

    /**
     * Coroutines launched on this scope without an explicit dispatcher run on
     * CropExecutors.executor.
     */
    override val coroutineContext: CoroutineContext = CropExecutors.executor.asCoroutineDispatcher() + SupervisorJob()
    /**
     * Kept so cancel can stop every coroutine launched here; the SupervisorJob keeps one failed
     * frame from cancelling its siblings.
     */
    private val job = coroutineContext[Job]

    private val placeHolderBitmap by lazy {
        BitmapFactory.decodeResource(context.resources, R.drawable.clip_item_default_bg)
    }

    private var pendingPts = CopyOnWriteArraySet<Int>() // 等待加载的帧

    private val completedCount = AtomicInteger()
    /**
     * Running decode batches; loadBitmapsFromDisk starts a new batch only while this is below one.
     */
    private var activeTasks: Int = 0
    @Volatile
    private var released = false

    /**
     * 请求帧数据（自动缓存）
     * @param start 开始帧索引
     * @param end 结束帧索引
     */
    fun requestFrames(start: Int, end: Int) {
        val pts = mutableListOf<Int>()
        for (i in start..end) {
            val ptsValue = ptsOf(i)
            val key = BitmapCache.buildKey(path, ptsValue)
            // Indices, not timestamps, are collected; loadBitmapsFromDisk multiplies them by
            // maxValue, so index 3 with maxValue 500 becomes timestamp 1500.
            BitmapCache.getBitmap(key) ?: pts.add(i)
        }

        if (pts.isNotEmpty()) {
            loadBitmapsFromDisk(pts)
        } else {
            refresh()
        }
    }

    /**
     * Returns the cached thumbnail for startPosition's timestamp under the given path, or
     * placeHolderBitmap if it is not cached; a negative startPosition yields null.
     */
    fun findFrame(
        startPosition: Int,
        path: String,
    ): Bitmap? {
        var foundBitmap: Bitmap? = null
        var lookAheadCount = 0
        var lookBackPosition = startPosition

        while (foundBitmap == null && lookBackPosition >= 0 && lookAheadCount <= 40) {
            val pts = ptsOf(lookBackPosition)
            foundBitmap =
                BitmapCache.getBitmap(BitmapCache.buildKey(path, pts)) ?: placeHolderBitmap
            lookBackPosition--
            lookAheadCount++
        }
        return foundBitmap
    }

    // 释放资源
    fun release() {
        // The volatile flag makes repeated calls cancel once; extraction coroutines also read it
        // when closing a batch.
        if (released) {
            return
        }
        released = true
        cancel()
    }

    // 取消加载
    fun cancel() {
        // Cancels running coroutines at their next suspension point, and later launch calls on
        // this scope start already cancelled.
        job?.cancel()
    }

    private fun decodeFrame(
        context: Context,
        videoFile: File,
        framePos: Long,
        targetWidth: Int,
        targetHeight: Int,
        key: String,
    ): Bitmap? {
        // 如果已经失败过，则不再尝试
        if (CropExecutors.stringCache.get(key) != null) {
            return null
        }

        val retriever = MediaMetadataRetriever()

        // The finally block also runs on the early return when neither seek option yields a frame.
        return try {
            retriever.setDataSource(videoFile.absolutePath)
            // 优先使用关键帧（速度更快）
            val bitmap = retriever.getFrameAtTime(
                framePos,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC
            ) ?: retriever.getFrameAtTime(
                framePos,
                MediaMetadataRetriever.OPTION_CLOSEST
            ) ?: return null

            // Glide scales and center-crops the raw frame, blocking this worker thread on get
            // until done.
            Glide.with(context)
                .asBitmap()
                .load(bitmap)
                .centerCrop()
                .submit(targetWidth, targetHeight).get()
        } catch (e: Exception) {
            // Marks the key as failed so later calls return null at once instead of retrying.
            CropExecutors.stringCache.put(key, "failed")
            null
        } finally {
            retriever.release()
        }
    }

    private fun extractBitmaps(
        context: Context,
        file: File,
        ptsList: List<Int>,
        targetWidth: Int,
        targetHeight: Int,
    ) {
        completedCount.set(0)
        fun extract(pst: Int) {
            launch {
                // 毫秒转微秒
                val posUs = pst * 1000
                // pst is already index times maxValue, so 1500 becomes posUs 1,500,000, the
                // microseconds getFrameAtTime expects.
                val key = BitmapCache.buildKey(path, pst)
                var isNew = false
                var clipBitmap = BitmapCache.getBitmap(key)
                if (clipBitmap == null) {
                    isNew = true
                    val start = System.currentTimeMillis()
                    clipBitmap = decodeFrame(
                        context,
                        file,
                        posUs.toLong(),
                        targetWidth,
                        targetHeight,
                        key
                    )
                    val endTime = System.currentTimeMillis()
                    val time = endTime - start
                    "extractBitmap 耗时: $time"
                }
                clipBitmap?.let {
                    BitmapCache.putBitmap(key, it)
                }
                completedCount.addAndGet(1)
                // With 25 frames, refresh runs after completions 1 to 9, 10, 20 and 25, and only
                // when this frame produced a bitmap.
                launch(Dispatchers.Main) {
                    // 前 10 帧逐帧刷新，之后每 10 帧刷新一次，全部完成时再刷新
                    if (clipBitmap != null && (completedCount.get() < 10 || completedCount.get() % 10 == 0 || completedCount.get() == ptsList.size)) {
                        refresh()
                    }
                }
                // Only freshly decoded frames go to the disk cache, after refresh has been posted.
                if (isNew) {
                    clipBitmap?.let {
                        saveFrame(key, it)
                    }
                }

                // Shares the helper's monitor with loadBitmapsFromDisk, so a new batch starts only
                // after activeTasks drops back to zero.
                synchronized(this@VideoFrameHelper) {
                    pendingPts.remove(pst)
                    if (completedCount.get() == ptsList.size || released) {
                        "完成任务: $completedCount ${Thread.currentThread().name}"
                        activeTasks--
                    }
                }
            }
        }


        ptsList.forEach {
            extract(it)
        }
    }

    // 从磁盘加载位图
    private fun loadBitmapsFromDisk(ptsList: List<Int>) {
        val file = File(path)
        if (!file.exists()) {
            return
        }
        launch(Dispatchers.IO) {
            val framesToExtract = mutableListOf<Int>()
            ptsList.forEach { pst ->
                val key = BitmapCache.buildKey(path, pst * trackConfig.maxValue)
                val diskFile = DiskCache.getCachedFile(key)
                if (diskFile != null) {
                    val bitmap =
                        Glide.with(context)
                            .asBitmap()
                            .centerCrop()
                            .load(diskFile)
                            .submit(trackConfig.thumbWidth, trackConfig.thumbWidth).get()
                    BitmapCache.putBitmap(key, bitmap)
                } else if (!pendingPts.contains(pst * trackConfig.maxValue)) {
                    framesToExtract.add(pst * trackConfig.maxValue)
                }
            }
            if (framesToExtract.isEmpty()) {
                launch(Dispatchers.Main) {
                    refresh()
                }
            } else {
                // If a batch is already running, these timestamps are neither decoded nor queued,
                // so a later requestFrames call must ask again.
                synchronized(this@VideoFrameHelper) {
                    // 同一时间只允许一个解码任务
                    if (activeTasks < 1) {
                        activeTasks++
                        extractBitmaps(
                            context.applicationContext,
                            File(path),
                            framesToExtract,
                            trackConfig.thumbWidth,
                            trackConfig.thumbHeight
                        )
                        // Added while still holding the monitor, so extraction coroutines, which
                        // remove entries under the same lock, cannot remove first.
                        pendingPts.addAll(framesToExtract)
                    }
                }
            }
        }
    }

    private fun ptsOf(posision: Int): Int {
        // Maps a frame index to its timestamp, e.g. index 4 with maxValue 250 gives 1000.
        return posision * trackConfig.maxValue
    }

    private fun saveFrame(key: String, bitmap: Bitmap) {
        // Disk write failures are swallowed; the frame then stays in memory only.
        try {
            DiskCache.writeToCache(key, JpegFileWriter(bitmap))
        } catch (_: Exception) { }
    }

    /**
     * Adapts a bitmap to FileAcceptor so the disk cache can have it written as JPEG into the file
     * it supplies, returning the saver's result.
     */
    private class JpegFileWriter(
        private val bitmap: Bitmap
    ) : FileAcceptor {
        override fun accept(file: File): Boolean {
            return BitmapFileSaver.saveBitmap(
                bitmap,
                file,
                Bitmap.CompressFormat.JPEG
            )
        }
    }
}
