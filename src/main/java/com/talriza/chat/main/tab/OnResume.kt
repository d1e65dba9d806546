package com.talriza.chat.main.tab

import app.util2.AndroidUtils

/**
 * Requests audio focus through AndroidUtils when the screen resumes.
 */
suspend fun onResume(){
    AndroidUtils.requestAudioFocus()
}
