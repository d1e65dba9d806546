package app.metadata.proto

import app.util.exception.ThrowableHelper
import java.io.PrintWriter
import java.io.StringWriter

internal object ThrowableSupport {
    /**
     * Dumps the stack trace of the exception and any suppressed exceptions
     * to a string.
     */
    @JvmStatic
    fun render(rootException: Throwable): String {
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)
        rootException.printStackTrace(printWriter)
        // Flush so the whole trace, including causes and suppressed exceptions, is in the buffer
        // before reading.
        printWriter.flush()
        return stringWriter.toString()
    }

    /**
     * Adds the specified exception to the list of exceptions that were
     * suppressed in order to deliver this exception.
     */
    @JvmStatic
    fun addSuppressedTo(rootException: Throwable, exception: Throwable) {
        // The identity check skips self-suppression, which Throwable.addSuppressed rejects.
        if (rootException !== exception) {
            ThrowableHelper.addSuppressed(rootException, exception);
        }
    }
}
