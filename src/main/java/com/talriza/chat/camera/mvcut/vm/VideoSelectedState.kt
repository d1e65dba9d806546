/*
 * MvCutState variant carrying the non-null path of a chosen video.
 */
package com.talriza.chat.camera.mvcut.vm

class VideoSelectedState(val videoPath: String) : MvCutState()
