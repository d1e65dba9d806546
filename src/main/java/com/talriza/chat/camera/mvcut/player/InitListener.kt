/*
 * Callback that IMvCutPreviewPlayerImpl invokes once its player is built and attached.
 */
package com.talriza.chat.camera.mvcut.player

interface  InitListener{
     fun onInit()
}
