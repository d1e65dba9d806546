/*
 * Builds a new Clip from an existing one by copying it field by field. The builder takes the
 * identity, timing, source, geometry and media values. Each VideoFilter is then rebuilt from its
 * own fields and attached. Finally the volume, transition and background settings go directly onto
 * the built clip. Any field not named here is not carried from origin to the copy. JvmName exposes
 * the function to Java as ClipCopyUtils.copyClip.
 */
@file:JvmName("ClipCopyUtils")

package app.video.clip

import com.galviza.Clip
import com.galviza.filter.VideoFilter

fun copyClip(origin: Clip): Clip {
    val builder = Clip.Builder()
    builder.setId(origin.id)
    builder.setStartTime(origin.startTime)
    builder.setDuration(origin.duration)
    builder.setDisplayMode(origin.displayMode)
    builder.setSpeed(origin.playSpeed)
    // setMusicSource also takes the volume, and setVolume sets it again on the built clip further
    // down.
    builder.setMusicSource(origin.musicSource, origin.volume)
    builder.setMediaType(origin.mediaType)
    builder.setRotation(origin.rotation)
    builder.setScale(origin.scale)
    builder.setSource(origin.source)
    builder.setTranslate(origin.translateX, origin.translateY)
    builder.setMimeType(origin.mimeType())
    builder.setVideoType(origin.videoType)
    builder.setWidth(origin.width)
    builder.setHeight(origin.height)
    builder.setVideoSource(origin.videoSource)
    val clip = builder.build()

    val videoFilters = origin.videoFilters
    // When origin has no filter list, the copy gets no filters from this loop.
    if (videoFilters != null) {
        for (temp in videoFilters) {
            // Each filter is a new VideoFilter made from the name and type, then filled in by
            // setters. Filters are added in the order the source list yields them.
            val videoFilter = VideoFilter(temp.name, temp.type)
            videoFilter.setDuration(temp.duration)
            videoFilter.setStartTime(temp.startTime)
            videoFilter.setTransitionModel(temp.transition)
            videoFilter.setAnimation(temp.animation)
            videoFilter.setColorFilter(temp.colorFilter)
            videoFilter.setResID(temp.resID)
            videoFilter.setResPath(temp.resPath)
            videoFilter.setStickerPath(temp.stickerPath)
            videoFilter.setBackStickerId(temp.backStickerId)
            videoFilter.setStickerPaths(temp.dynamicStickerPaths)
            videoFilter.setStickerScale(temp.stickerScaleX, temp.stickerScaleY)
            videoFilter.setStickerPos(temp.stickerPosX, temp.stickerPosY)
            videoFilter.setStickerRotate(temp.stickerRotate)
            videoFilter.setIndex(temp.index)
            videoFilter.setTransitionFile(temp.transitionFile)
            clip.addVideoFilter(videoFilter)
        }
    }
    // These settings are applied to the clip after build() and after the filters are attached.
    clip.setVolume(origin.volume)
    clip.setMusicVol(origin.musicVol)
    clip.setTransitionPosition(origin.transitionPosition)
    clip.setHeadHasTransition(origin.isHeadHasTransition)
    clip.setTailHasTransition(origin.isTailHasTransition)
    clip.setTransitionDuration(origin.transitionDuration)
    clip.setVideoRotation(origin.videoRotation)
    clip.setBackgroundWidth(origin.backgroundWidth)
    clip.setBackgroundHeight(origin.backgroundHeight)
    clip.setBackgroundPic(origin.backgroundPic)
    clip.setAnimBackground(origin.animBackground)
    clip.setBackgroundEnableBlur(origin.isBackgroundEnableBlur)
    return clip
}
