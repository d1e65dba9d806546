/*
 * Holds how a video sits on a canvas: scale, offsets, ratio, size, rotation and the background
 * source. The three constructors set the same thirteen fields. equals, hashCode and toString each
 * list all of them too, so a new field must be added in all six places. For rotations above
 * -360000, equality treats rotations that differ by whole turns as the same.
 */
package com.talriza.chat.camera.edit.bean

class VideoCanvasRatioModel {
    var videoScale = 1f
    var backgroundRatio = 16f / 9f
    var isBlurCanvas = false
    var translateX = 0.5f
    var translateY = 0.5f

    /**
     * Only videoRatio and videoRotation are volatile, so only their writes are guaranteed visible
     * to other threads without locking.
     */
    @Volatile
    var videoRatio = 0
    var videoWidth = 0
    var videoHeight = 0

    /**
     * The rotation of the video.
     */
    @Volatile
    var videoRotation = 0f
    var backgroundImagePath: String? = null
    var animBackgroundImage: String? = null
    var backgroundColor: Int? = null
    var backgroundPatternId: Int? = null

    /**
     * Leaves every field at its initializer default.
     */
    constructor()

    /**
     * Copies field by field, so the result equals the source under equals.
     */
    constructor(model: VideoCanvasRatioModel) : this(
        model.videoScale, model.backgroundRatio, model.isBlurCanvas,
        model.translateX, model.translateY, model.videoRatio,
        model.videoWidth, model.videoHeight, model.videoRotation,
        model.backgroundImagePath, model.animBackgroundImage,
        model.backgroundColor, model.backgroundPatternId
    )

    /**
     * Every parameter has the same default as the matching property initializer.
     */
    constructor(
        videoScale: Float = 1f,
        backgroundRatio: Float = 16f / 9f,
        isBlurCanvas: Boolean = false,
        translateX: Float = 0.5f,
        translateY: Float = 0.5f,
        videoRatio: Int = 0,
        videoWidth: Int = 0,
        videoHeight: Int = 0,
        videoRotation: Float = 0f,
        backgroundImagePath: String? = null,
        animBackgroundImage: String? = null,
        backgroundColor: Int? = null,
        backgroundPatternId: Int? = null
    ) {
        this.videoScale = videoScale
        this.backgroundRatio = backgroundRatio
        this.isBlurCanvas = isBlurCanvas
        this.translateX = translateX
        this.translateY = translateY
        this.videoRatio = videoRatio
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight
        this.videoRotation = videoRotation
        this.backgroundImagePath = backgroundImagePath
        this.animBackgroundImage = animBackgroundImage
        this.backgroundColor = backgroundColor
        this.backgroundPatternId = backgroundPatternId
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is VideoCanvasRatioModel) return false
        val model = other
        // Adding r shifts negative rotations positive before taking the remainder: -90 gives
        // 359910 % 360 = 270, matching a rotation of 270.
        val r = 360000f
        // Floats are compared exactly, with no tolerance.
        return videoScale == model.videoScale && backgroundRatio == model.backgroundRatio && isBlurCanvas == model.isBlurCanvas && translateX == model.translateX && translateY == model.translateY && videoRatio == model.videoRatio && videoWidth == model.videoWidth && videoHeight == model.videoHeight && Math.abs((videoRotation + r) % 360) == Math.abs((model.videoRotation + r) % 360) && backgroundImagePath == model.backgroundImagePath && animBackgroundImage == model.animBackgroundImage && backgroundColor == model.backgroundColor && backgroundPatternId == model.backgroundPatternId
    }

    override fun hashCode(): Int {
        var result = videoScale.hashCode()
        result = 31 * result + backgroundRatio.hashCode()
        // The Boolean is folded in as 1 or 0.
        result = 31 * result + (if (isBlurCanvas) 1 else 0)
        result = 31 * result + translateX.hashCode()
        result = 31 * result + translateY.hashCode()
        result = 31 * result + videoRatio.hashCode()
        result = 31 * result + videoWidth.hashCode()
        result = 31 * result + videoHeight.hashCode()
        // Uses the same normalization as equals, so -90 and 270 both hash as 270.
        result = 31 * result + Math.abs((videoRotation + 360000f) % 360).hashCode()
        // Null fields add 0.
        result = 31 * result + (backgroundImagePath?.hashCode() ?: 0)
        result = 31 * result + (animBackgroundImage?.hashCode() ?: 0)
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        result = 31 * result + (backgroundPatternId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Prints the raw rotation, so two equal models may show -90 and 270.
        return "VideoCanvasRatioModel(videoScale=$videoScale, backgroundRatio=$backgroundRatio, isBlurCanvas=$isBlurCanvas, translateX=$translateX, translateY=$translateY, videoRatio=$videoRatio, videoWidth=$videoWidth, videoHeight=$videoHeight, videoRotation=$videoRotation, backgroundImagePath=$backgroundImagePath, animBackgroundImage=$animBackgroundImage, backgroundColor=$backgroundColor, backgroundPatternId=$backgroundPatternId)"
    }


}
