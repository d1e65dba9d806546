/*
 * Declares an abstract InitPushCallback base with no members of its own.
 */
package com.tn.module.push.common

import app.push2.InitPushCallback

abstract class CommonPushInitInterceptor : InitPushCallback {

    companion object {
    }
}
