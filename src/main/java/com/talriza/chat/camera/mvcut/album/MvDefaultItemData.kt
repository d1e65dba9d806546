package com.talriza.chat.camera.mvcut.album

/**
 * MvItemData subtype holding an optional video path and a start time, defaulting to null and zero.
 */
class MvDefaultItemData(val videoPath: String? = null, val startTime: Float = 0f) : MvItemData()
