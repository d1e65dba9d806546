/*
 * Acquires a lock by retrying tryLock in 50 ms attempts and running checkCancelled after each
 * failed attempt, so a throwing check ends the wait.
 */
package app.lock

import app.function.Function1
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class CancellableLock(
    lock: Lock,
    private val checkCancelled: Runnable,
    private val interruptedExceptionHandler: Function1<in InterruptedException, Unit>
) : LockHolder(lock) {
    
    constructor(checkCancelled: Runnable, interruptedExceptionHandler: Function1<in InterruptedException, Unit>) : 
            this(ReentrantLock(), checkCancelled, interruptedExceptionHandler)
    
    override fun lock() {
        try {
            while (!lock.tryLock(50, TimeUnit.MILLISECONDS)) {
                checkCancelled.run()
            }
        } catch (e: InterruptedException) {
            interruptedExceptionHandler.invoke(e)
        }
    }
}
