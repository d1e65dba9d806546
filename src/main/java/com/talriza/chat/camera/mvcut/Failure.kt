/*
 * The error outcome of MvCutResult, carrying a code and message, with its type fixed to Nothing.
 */
package com.talriza.chat.camera.mvcut

class Failure(
    private val code: Int,
    private val message: String
) : MvCutResult<Nothing>()
