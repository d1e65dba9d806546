/*
 * Declares an empty singleton object that holds no state or behavior.
 */
package com.talriza.chat.camera.mvcut

object MvCutConfig
