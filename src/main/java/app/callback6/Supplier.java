/*
 * Declares a single no-argument callback that produces a value of type T.
 */
package app.callback6;

public interface Supplier<T> {
    T get();
}
