/*
 * The sealed base for MV cut outcomes. T is covariant, so Failure, typed as Nothing, fits any
 * result type.
 */
package com.talriza.chat.camera.mvcut

sealed class MvCutResult<out T>
