/*
 * The success outcome of MvCutResult, whose value may be null and defaults to null.
 */
package com.talriza.chat.camera.mvcut

class MvCutSuccess<T>(val value: T? = null) : MvCutResult<T>()
