/*
 * Gives open hooks for attaching a suppressed exception and for creating a Random, so subclasses
 * can replace either. Suppression goes through a Throwable method found by reflection.
 */
package app.util.exception

import java.lang.reflect.Method
import kotlin.random.Random
import util.random.ThreadLocalRandom

open class ThrowableUtils {
    open fun addSuppressedException(cause: Throwable, exception: Throwable) {
        // If the lookup found no matching method, the call is skipped and nothing is attached.
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun newRandom(): Random {
        return ThreadLocalRandom()
    }


    // Throwable's suppression methods, looked up by reflection
    private object ThrowableMethods {
        @JvmField
        val addSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { it.name == "addSuppressed" && it.parameterTypes.last() == Throwable::class.java }

        @JvmField
        val getSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { it.name == "getSuppressed" }
    }
}
