package com.talriza.chat.camera.edit.bean

import java.util.UUID

class VideoTransitionModel {

    companion object

    /**
     * The transition id.
     */
    val transitionId: Int

    /**
     * The duration of this transition effect.
     */
    val duration: Long
    private var defaultDuration: Long = 1000
    var isReversed = false
    private var speed = 1f
    private var ready = false
    var index = -1
    var isEnabled = true
    /** Track the transition sits on (EditorViewModel checks and applies transitions per track). */
    var trackType: String? = null
    /** Set while the transition is being edited / previewed; an edit's end clears both. */
    var isEditing = false
    var isPreviewing = false
    /**
     * A new value is made for each instance, and it plays no part in equals or hashCode.
     */
    val uuid: String = UUID.randomUUID().toString()

    constructor(id: Int) {
        transitionId = id
        // Duration is always 1000, whatever id is passed.
        duration = 1000
    }

    fun getPlaybackDuration(): Long {
        // Duration is scaled by speed, so speed 2 gives 1000 / 2 = 500. A disabled transition
        // gives 0.
        return if (isEnabled) (defaultDuration / speed).toLong() else 0
    }

    fun isReady(): Boolean {
        return ready
    }

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    fun setSpeed(speed: Float) {
        this.speed = speed
    }

    override fun toString(): String {
        return "VideoTransitionModel(transitionId=$transitionId)"
    }

    /**
     * Only transitionId is compared, so models that differ in uuid, index or speed are still equal
     * in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return if (other !is VideoTransitionModel) {
            false
        } else transitionId == other.transitionId
    }

    override fun hashCode(): Int {
        return transitionId.hashCode()
    }


}
