/*
 * Callback that delivers a single integer progress value.
 */
package com.talriza.chat.camera.widget

interface ProgressListener {
    fun onProgress(progress: Int)
}
