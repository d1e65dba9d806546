/*
 * Sealed base type, so each subclass must share this package and module.
 */
package com.talriza.chat.camera.mvcut.vm

sealed class MvCutState
