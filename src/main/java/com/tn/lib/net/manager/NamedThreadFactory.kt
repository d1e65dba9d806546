package com.tn.lib.net.manager

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Names each thread "<name>-<n>" so the network pool's threads can be told apart.
 */
class NamedThreadFactory(private val name: String) : ThreadFactory {
    private val threadNumber = AtomicInteger(1)

    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, name + "-" + threadNumber.getAndIncrement())
}
