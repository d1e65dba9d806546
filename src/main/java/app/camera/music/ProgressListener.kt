/*
 * Callback that receives progress updates as a single float value.
 */
package app.camera.music

interface ProgressListener {

    fun onProgress(progress: Float)
}
