/*
 * Property delegates that store Boolean and String values in an MMKV instance, using the given key
 * or, when it is null, the property's name.
 */
package storage

import com.tencent.mmkv.MMKV
import kotlin.reflect.KProperty
import kotlin.properties.ReadWriteProperty

fun MMKV.booleanPref(key: String?, default: Boolean): ReadWriteProperty<Any, Boolean> =
    object : ReadWriteProperty<Any, Boolean> {
        override fun getValue(thisRef: Any, property: KProperty<*>): Boolean =
            this@booleanPref.decodeBool(key ?: property.name, default)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
            this@booleanPref.encode(key ?: property.name, value)
        }
    }

fun MMKV.stringPref(key: String?, default: String?): ReadWriteProperty<Any, String?> =
    object : ReadWriteProperty<Any, String?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): String? =
            this@stringPref.decodeString(key ?: property.name, default)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            // Assigning null leaves the stored string unchanged, so a later read still returns the
            // old value, or the default if nothing was stored.
            if (value != null) {
                this@stringPref.encode(key ?: property.name, value)
            }
        }
    }
