/*
 * Reports only whether an HTTP request succeeded, as one boolean.
 */
package com.galviza.effect.dynamicso

interface IDynamicHttpCallback {
    fun result(success: Boolean)
}
