/*
 * Process-wide singleton that reads and writes boolean flags in one shared-preferences file of
 * new-feature guide markers. getInstance builds the single instance on first call under
 * synchronized lazy init. getBoolean and putBoolean reopen that file on every call, and
 * isStickersGuideShown reads the sticker guide flag, defaulting to false.
 */
package com.talriza.chat.recommend.popular.helper

import android.content.Context
import android.content.SharedPreferences
import com.talriza.chat.VshowApplication

// Preferences file holding the new-feature guide flags.
private const val INFO_NEW_FEATURE_GUIDE = "new_feature_guide"

// 4.3.0 stickers guide shown
private const val KEY_STICKERS_GUIDE_430 = "stickers_guide_4.3.0"

open class NewFeaturePreferenceUtils private constructor() {
    private val context: Context = VshowApplication.getInstance()
    private var initialized = false
    companion object {
        private val instanceLazy: Lazy<NewFeaturePreferenceUtils> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED){ NewFeaturePreferenceUtils() }
        fun getInstance(): NewFeaturePreferenceUtils {
            return instanceLazy.value
        }
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        // Mode 0 is Context.MODE_PRIVATE, and a key never written returns defaultValue.
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(INFO_NEW_FEATURE_GUIDE, 0)
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(INFO_NEW_FEATURE_GUIDE, 0)
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        // apply updates the in-memory preferences at once, so a later getBoolean sees the value,
        // while the disk write happens in the background.
        editor.apply()
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    // 4.3.0
    val isStickersGuideShown: Boolean
        get() = getBoolean(KEY_STICKERS_GUIDE_430, false)
}
