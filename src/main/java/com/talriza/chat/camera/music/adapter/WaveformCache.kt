/*
 * Supplies bar heights for music waveforms, kept in a map from the path's MD5 plus sample
 * frequency to values, first loaded from an ACache entry. generateWaveform asks LannetroTranscoder
 * for RMS values at the given frequency, scales them by their maximum into 0..1 and caches them.
 * The two getWaveform overloads derive the frequency from a duration and a bar count. They can
 * return cached or random bars without reading the file, and they pad short results with random
 * values.
 */
package com.talriza.chat.camera.music.adapter

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.galviza.LannetroTranscoder
import com.talriza.chat.VshowApplication
import com.talriza.chat.camera.recorder.common.util.MusicQuery
import com.talriza.chat.net.UseOkHttp
import com.talriza.chat.utils.ACache
import app.util2.AndroidUtils
import json.JsonUtils
import java.io.File
import kotlin.random.Random

object WaveformCache {

    /**
     * This default is replaced, when ACACHE is built, by the number of bars that fit the screen
     * width minus 41dp, each bar 1.5dp wide plus a 3dp gap. A 360dp screen gives (360-41)/4.5 ≈
     * 70.9, truncated to 70.
     */
    private var sampleCount = 81

    private var cacheDir : String? = null
    private var waveCache : HashMap<String, ArrayList<Float>>? = null
    private var needsReload = true
    private val ACACHE = ACache.get(VshowApplication.getInstance().applicationContext, "musicWave").apply {
        val context = VshowApplication.getInstance().applicationContext
        val width = AndroidUtils.dpToPx(context, 1.5f)
        sampleCount = ((AndroidUtils.getScreenWidth(context) - AndroidUtils.dpToPxInt(context, 41)) / (width + width * 2)).toInt()
    }

    /**
     * Property initializers run in order, so ACACHE exists and sampleCount is set before the cache
     * loads.
     */
    init {
        loadCache()
    }

    private fun loadCache() {
        val json = ACACHE.getAsString("musicWave")
        // A null parse result leaves an empty map instead of null.
        waveCache = JsonUtils.fromJson<HashMap<String, ArrayList<Float>>>(json,
            WaveformCacheType().type
        ) ?: HashMap()
        needsReload = false
    }

    private fun getCacheDirectory(): String {
        if (TextUtils.isEmpty(cacheDir)) {
            // getExternalFilesDir returns null when shared storage is unavailable, so internal
            // files are used in that case.
            val file = VshowApplication.getInstance().getExternalFilesDir(null) ?: VshowApplication
                .getInstance().filesDir
            cacheDir = file?.absolutePath + File.separator + "music"
        }
        return cacheDir!!
    }

    fun getWaveform(path: String?, count: Int, duration: Int?, needRandom: Boolean): ArrayList<Float>? {
        val frequency = computeFrequency(duration, count)
        val key = buildCacheKey(path, frequency) ?: return null

        // Random mode reuses a non-empty cached list or stores count random values, never touching
        // the audio file.
        if (needRandom) {
            if (waveCache == null) {
                waveCache = HashMap()
            }
            if (waveCache?.containsKey(key) == true && (waveCache?.get(key)?.size ?: 0) > 0) {
                return waveCache?.get(key)
            } else if (waveCache != null) {
                val dataList = ArrayList<Float>()
                for (i in 0 until count) {
                    dataList.add(Random.nextFloat())
                }
                waveCache?.put(key, dataList)
                return dataList
            }
        }
        val dataList = generateWaveform(path, frequency) ?: ArrayList()
        // Short results are padded with random values; when the list came from the cache, this
        // appends to the cached object itself.
        if (dataList.size < count) {
            val remaining = count - dataList.size
            for (i in 0 until remaining) {
                dataList.add(Random.nextFloat())
            }
            waveCache?.put(buildCacheKey(path, frequency) ?: return dataList, dataList)
        }
        return dataList
    }

    /**
     * 根据音频文件生成音频波形数据
     */
    fun generateWaveform(path: String?, frequency: Float): ArrayList<Float>? {
        if (null == path) {
            return null
        }
        if (needsReload) {
            loadCache()
        }
        val key = buildCacheKey(path, frequency)
        if (key != null
            && waveCache?.containsKey(key) == true
            && (waveCache?.get(key)?.size ?: 0) > 0
        ) {
            return waveCache?.get(key)
        } else {
            val file = getWaveFile(path, frequency) ?: return null
            val parentFile = file.parentFile
            // Creates the music directory before its path is handed to the transcoder.
            if (parentFile != null
                && !parentFile.exists()) {
                file.parentFile?.mkdirs()
            }
            val data = LannetroTranscoder.getInstance().audioRms(path, frequency, file.absolutePath)
            val sampleList = ArrayList<Float>()
            // Scaling by the maximum maps, for example, RMS values [2, 4, 1] to [0.5, 1, 0.25]; if
            // every value is zero, all become 0.
            var max = 0.0f
            data?.forEach {
                val sample = it.toFloat()
                if (sample > max) {
                    max = sample
                }
                sampleList.add(sample)
            }
            val dataList = ArrayList<Float>()
            sampleList.forEach {
                dataList.add(if (max > 0f) it / max else 0f)
            }
            val cacheKey = buildCacheKey(path, frequency)
            if (null != cacheKey) {
                waveCache?.put(cacheKey, dataList)
            }
            return dataList
        }
    }

    /**
     * Follows the same flow as the other overload, using the entity's path and duration and
     * sampleCount bars.
     */
    fun getWaveform(musicDetail: MusicQuery.MediaEntity?, needRandom: Boolean): ArrayList<Float>? {
        val videoPath = musicDetail?.path ?: return null
        val frequency = computeFrequency(musicDetail.duration, sampleCount)
        val key = buildCacheKey(videoPath, frequency) ?: return null

        if (needRandom) {
            if (waveCache == null) {
                waveCache = HashMap()
            }
            if (waveCache?.containsKey(key) == true && (waveCache?.get(key)?.size ?: 0) > 0) {
                return waveCache?.get(key)
            } else if (waveCache != null) {
                val dataList = ArrayList<Float>()
                for (i in 0 until sampleCount) {
                    dataList.add(Random.nextFloat())
                }
                waveCache?.put(key, dataList)
                return dataList
            }
        }
        val dataList = generateWaveform(videoPath, frequency) ?: ArrayList()
        if (dataList.size < sampleCount) {
            val remaining = sampleCount - dataList.size
            for (i in 0 until remaining) {
                dataList.add(Random.nextFloat())
            }
            waveCache?.put(buildCacheKey(videoPath, frequency) ?: return dataList, dataList)
        }
        return dataList
    }

    fun getWaveFile(url: String?, frequency: Float): File {
        // The file name is the cache key, so each path and frequency pair gets its own file.
        return File(getCacheDirectory() + File.separator + buildCacheKey(url, frequency))
    }

    class WaveformCacheType: TypeToken<HashMap<String, ArrayList<Float>>>()

    /**
     * Returns samples per second: 30000 ms with 81 bars gives 81 / 30 = 2.7. A null or
     * non-positive duration gives 10, and a non-positive count falls back to 80.
     */
    private fun computeFrequency(duration: Int?, fallback: Int): Float {
        val durationSec = duration?.div(1000f) ?: run {
            return 10f
        }
        if (durationSec <= 0f) {
            return 10f
        }
        val count = if (fallback <= 0) 80 else fallback
        return 1f * count / (1f * durationSec)
    }

    private fun buildCacheKey(url: String?, frequency: Float): String {
        // Appends the Float's text to the MD5, so the same path at 2.7 and at 10 samples per
        // second gets separate entries.
        return UseOkHttp.getStringMD5(url) + frequency
    }
}
