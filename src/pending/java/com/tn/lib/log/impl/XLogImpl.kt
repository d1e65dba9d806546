/*
 * Logger that forwards every call to e_2 and does no filtering of its own. Calls without a tag
 * pass the message straight through. Tagged calls first get an object from e_2.f(tag), then pass
 * the message parts to it as spread varargs, with a different method for each level.
 */
package com.tn.lib.log.impl

import j5.e_2
import kotlin.LazyThreadSafetyMode
import logging.Logger

class XLogImpl : Logger {
    companion object {
        val instance: XLogImpl by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { XLogImpl() }
    }

    private val gson = com.google.gson.Gson()

    override fun debug(msg: String) {
        e_2.b(msg)
    }

    override fun warn(msg: String) {
        e_2.g(msg)
    }

    override fun error(msg: String) {
        e_2.c(msg)
    }

    override fun debug(tag: String, vararg msg: String) {
        e_2.f(tag).w(*msg)
    }

    override fun info(tag: String, vararg msg: String) {
        e_2.f(tag).u(*msg)
    }

    override fun warn(tag: String, vararg msg: String) {
        e_2.f(tag).z(*msg)
    }

    override fun error(tag: String, vararg msg: String) {
        e_2.f(tag).v(*msg)
    }

    override fun verbose(tag: String, vararg msg: String) {
        e_2.f(tag).y(*msg)
    }
}
