package com.tn.module.syritro.manager

import app.listener3.Task
import data.listen.DataDispatcher

/**
 * Accepts only Task items, and adding one tells it that the round was reset (it may run its next round).
 */
class ListenerFilter : DataDispatcher<Task> {
    override fun handleData(data: Any): Boolean {
        return data is Task
    }

    override fun addListener(listener: Task) {
        listener.onReset()
    }
}
