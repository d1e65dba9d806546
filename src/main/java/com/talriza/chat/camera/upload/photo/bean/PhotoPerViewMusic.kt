/*
 * Serializable holder for a chosen music track's ids, paths, times, title, cover and flags, filled
 * from an Intent's extras.
 */
package com.talriza.chat.camera.upload.photo.bean

import android.content.Intent
import java.io.Serializable

class PhotoPerViewMusic : Serializable {
    var musicId: String? = null
    var musicPath: String? = null
    var musicRemotePath: String? = null
    var musicStartTime: Int = 0
    var musicEndTime: Int = 0
    var musicName: String? = null

    var avatarUrl: String? = null
    var needCrop: Int = 0
    var selectLocal: Int = 0
    var musicCategory: Int = 0

    /**
     * Every field is overwritten: a null Intent or a missing extra leaves strings null and ints 0.
     */
    fun updateParamsFromIntent(data: Intent?) {
        musicId = data?.getStringExtra("music_id")
        musicPath = data?.getStringExtra("mucenter_verticalsic_path")
        musicRemotePath = data?.getStringExtra("music_remote_path")
        musicStartTime = data?.getIntExtra("music_start_time", 0) ?: 0
        // The end time is read from the music_total_time extra, not from a separate end key.
        musicEndTime = data?.getIntExtra("music_total_time", 0) ?: 0
        musicName = data?.getStringExtra("music_title")

        avatarUrl = data?.getStringExtra("music_cover_url")
        needCrop = data?.getIntExtra("music_need_crop", 0) ?: 0
        selectLocal = data?.getIntExtra("music_select_local", 0) ?: 0
        musicCategory = data?.getIntExtra("music_type", 0) ?: 0

    }
}
