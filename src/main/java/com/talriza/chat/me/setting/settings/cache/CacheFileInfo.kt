/*
 * Holds a cache file, directory names to skip, and a suffix.
 */
package com.talriza.chat.me.setting.settings.cache

import java.io.File

data class CacheFileInfo(
    val file: File?,
    val skipDirName:List<String>?,
    val suffix:String?,
)
