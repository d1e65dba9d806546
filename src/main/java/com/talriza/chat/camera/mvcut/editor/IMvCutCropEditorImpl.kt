/*
 * Turns a callback-based Transcoder crop into a Flow of CropState values. flowCorpVideo starts
 * cropVideo inside a callbackFlow; progress callbacks become CropProgress items, and the single
 * result callback emits CropSuccess or CropError and then closes the channel.
 */
package com.talriza.chat.camera.mvcut.editor

import com.galviza.mobileffmpeg.Statistics
import com.galviza.mobileffmpeg.Transcoder
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class IMvCutCropEditorImpl : MvCutCropEditor {
    override suspend fun flowCorpVideo(
        videoPath: String,
        cropDuration: Int,
        outputPath: String,
        outputWidth: Int,
        outputHeight: Int
    ): Flow<CropState> = callbackFlow {
        // Progress is statistics.time as a percentage of cropDuration; for example, time 2500 with
        // cropDuration 10000 gives 25.
        cropVideo(videoPath, cropDuration, outputPath, outputWidth, outputHeight, { statistics ->
            trySend(CropProgress((statistics.time.toFloat() / cropDuration * 100).toInt()))
        }) { code, outputInfo ->
            if (code == 0) trySend(CropSuccess(outputPath, outputInfo)) else trySend(CropError(code))
            // Closing the channel after the result ends the flow for the collector and lets
            // awaitClose return.
            channel.close()
        }
        // Keeps the callbackFlow open until the result arrives or the collector cancels; without awaitClose the flow
        // would end before Transcoder reports back.
        awaitClose {
            /**
             * nothing to do for now
             */
        }
    }

    private fun cropVideo(
        videoPath: String,
        cropDuration: Int,
        outputPath: String,
        outputWidth: Int,
        outputHeight: Int,
        statisticsCallback: (Statistics) -> Unit,
        resultCallback: (Int, String) -> Unit,
    ) {
        // Both callbacks are forwarded to the caller unchanged.
        Transcoder.cropVideo(videoPath, outputWidth, outputHeight, 0, 1f, 0, cropDuration, outputPath, { statistics ->
            statisticsCallback(statistics)
        }) { i: Int, s: String ->
            resultCallback(i, s)
        }
    }
}
