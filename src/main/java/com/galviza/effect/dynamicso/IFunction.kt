/*
 * Both HTTP hooks default to doing nothing, and implementers may override either one.
 */
package com.galviza.effect.dynamicso

import android.content.Context

interface IFunction {
    fun initHttp(context: Context?) {}

    fun requestHttp(context: Context?, callback: IDynamicHttpCallback?) {}
}
