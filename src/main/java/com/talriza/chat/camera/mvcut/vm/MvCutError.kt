/*
 * Error variant of MvCutState holding a private message and code.
 */
package com.talriza.chat.camera.mvcut.vm

class MvCutError(private val errorMsg: String, private val errorCode: Int) : MvCutState()
