/*
 * Bundles a call, its client, an optional response and a request into one immutable value.
 */
package com.talriza.chat.media

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

data class IdleResponseData(val call: Call?,
                            val httpClient: OkHttpClient, val response: Response?, val it: Request)
