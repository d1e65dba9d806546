/*
 * Creates a UseOkHttp instance when constructed and keeps it in a private field.
 */
package com.talriza.chat.location.net

import com.talriza.chat.net.UseOkHttp

class HttpHolder {
    private var okHttp: UseOkHttp? = null

    init {
        if (okHttp == null) {
            okHttp = UseOkHttp()
        }
    }
}
