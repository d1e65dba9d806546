package com.tn.module.syritro.manager

import app.listener3.Task
import data.listen.DataDispatcher

/**
 * Accepts only Task items, and adding one runs it at once.
 */
class ListenerFilter : DataDispatcher<Task> {
    override fun handleData(data: Any): Boolean {
        return data is Task
    }

    override fun addListener(listener: Task) {
        listener.execute()
    }
}
