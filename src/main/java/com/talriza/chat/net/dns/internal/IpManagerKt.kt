@file:JvmName("IpManagerKt")

package com.talriza.chat.net.dns.internal

/**
 * File-level tag used by the IpManager logs in this package.
 */
const val TAG = "IpManager"
