/*
 * Lists fourteen fixed payload kinds, as values of a single enum.
 */
package com.tn.module.video.adapte

enum class PayloadType {
    UPDATE,
    REMOVE,
    REPLACE,
    ADD,
    FOLLOW,
    SHARE,
    PRIZE,
    COMMENT,
    DEEPLINK,
    AD_WEBVIEW,
    LIST_OPERATION,
    LIKE,
    LOGIN_UPDATE,
    SHOW_WEB,
}
