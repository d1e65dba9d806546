package com.tn.lib.afedit.config

/** The kinds of process the app runs in, told apart by the process name suffix. */
enum class ProcessType {
    MAIN_PROCESS,
    CORE_PROCESS,
    NOTIFICATION_PROCESS,
    ANDROID_MEDIA_PROCESS,
    RESIDENT_PROCESS,
    OTHER_PROCESS,
    UNKNOWN
}
