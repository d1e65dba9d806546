/*
 * Reports whether the stored mvProcessesAb preference equals "B". The preference is read fresh on
 * each access.
 */
package com.talriza.chat.camera.mvcut

import com.talriza.chat.utils.AppPreferences

object MvCutExperiment {
    val isGroupB: Boolean
        get() = "B" == AppPreferences.getInstance().mvProcessesAb
}
