/*
 * Base class for typed int and long storage in one MMKV instance, whose ID the subclass supplies.
 * Reads fall back to the given default when the instance is null.
 */
package com.transsion.updatesdk

import com.tencent.mmkv.MMKV

abstract class BaseMMKVUtils {

    /**
     * Lazy so that provideTableName runs once, on first access, after the subclass is fully built.
     */
    private val tableName: Lazy<String> = lazy { provideTableName() }

    fun getInt(key: String, default: Int): Int {
        return MMKV.mmkvWithID(tableName.value)?.getInt(key, default) ?: default
    }

    fun getLong(key: String, default: Long): Long {
        return MMKV.mmkvWithID(tableName.value)?.getLong(key, default) ?: default
    }

    fun putInt(key: String, value: Int) {
        MMKV.mmkvWithID(tableName.value)?.edit()?.apply {
            putInt(key, value)
            apply()
        }
    }

    fun putLong(key: String, value: Long) {
        MMKV.mmkvWithID(tableName.value)?.edit()?.apply {
            putLong(key, value)
            apply()
        }
    }

    abstract fun provideTableName(): String
}
