/*
 * Throws AssertionError with the message when the condition is false, whatever the JVM's assertion
 * setting is.
 */
package cache;

public class Preconditions2 {
    public static void check(final boolean expression, final String message) {
        if (!expression)
            throw new AssertionError(message);
    }
}
