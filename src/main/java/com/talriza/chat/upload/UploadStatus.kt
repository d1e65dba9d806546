/*
 * Upload states; UploadStateBean starts at START.
 */
package com.talriza.chat.upload

enum class UploadStatus {
    START,
    RETRY_FAILED
}
