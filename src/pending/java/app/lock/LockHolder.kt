/*
 * Implements a_2's lock and unlock by delegating to the wrapped Lock, which is a new ReentrantLock
 * unless one is passed in.
 */
package app.lock

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.reflect.jvm.internal.impl.storage.a_2

open class LockHolder(protected val lock: Lock = ReentrantLock()) : a_2 {

    override fun lock() {
        lock.lock()
    }

    override fun unlock() {
        lock.unlock()
    }
}
