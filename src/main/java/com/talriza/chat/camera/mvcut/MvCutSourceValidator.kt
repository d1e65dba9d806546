/*
 * Gates an MvCutSource before use and returns false in three cases: the source is null, its frame
 * equals 0, or its assets or sources are null or empty. Each rejection logs a warning under the
 * MvCutHelper tag. Only a source with a non-zero frame and at least one asset and one source
 * returns true.
 */
package com.talriza.chat.camera.mvcut

import com.talriza.chat.camera.mvcut.model.MvCutSource
import logging.Logger2

object MvCutSourceValidator
{
    private const val TAG: String = "MvCutHelper"
    fun isValid(mvCutResourceInfo: MvCutSource?): Boolean
    {
        if (mvCutResourceInfo == null)
        {
            Logger2.warn(TAG, "mvCutResourceInfo is null")
            return false
        }
        if (mvCutResourceInfo.frame == 0)
        {
            Logger2.warn(TAG, "mvCutResourceInfo frame is 0")
            return false
        }
        val assets = mvCutResourceInfo.assets
        val sources = mvCutResourceInfo.sources
        if (assets == null || assets.isEmpty() || sources == null || sources.isEmpty()
        )
        {
            Logger2.warn(TAG, "assets or sources is null")
            return false
        }
        return true
    }
}
