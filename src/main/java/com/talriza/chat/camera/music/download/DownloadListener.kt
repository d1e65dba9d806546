/*
 * Callbacks keyed by list position: percent progress, the finished file's path, or a failure.
 */
package com.talriza.chat.camera.music.download

interface DownloadListener {
    fun onProgress(position:Int,progress:Int)
    fun onSuccess(position:Int,path:String)
    fun onDownError(position:Int)
}
