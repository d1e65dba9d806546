/*
 * MvCutState variant with an integer progress; no range is enforced here.
 */
package com.talriza.chat.camera.mvcut.vm

class ProgressState(val progress: Int) : MvCutState()
