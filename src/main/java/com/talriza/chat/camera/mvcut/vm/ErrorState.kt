/*
 * MvCutState variant holding a private nullable message and an error code.
 */
package com.talriza.chat.camera.mvcut.vm

class ErrorState(private val errorMsg: String?, val errorCode: Int) : MvCutState()
