/*
 * Calls its delegate at most once on success and returns the cached result afterwards.
 * Double-checked locking on a private sentinel lets a null result be cached too.
 */
package runtime;

import inject.Provider;

public class MemoizedProvider<T> implements Provider<T> {

    private static final Object UNINITIALIZED = new Object();

    private volatile Object instance = UNINITIALIZED;

    private volatile Provider<T> delegate;

    public MemoizedProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    @SuppressWarnings("unchecked") // cast only happens when result comes from the provider
    @Override
    public T get() {
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this){
                result = instance;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    instance = result;
                    // The delegate is dropped once its result is stored. If get throws, neither
                    // field changes and the next call retries.
                    delegate = null;
                }
            }
        }
        return (T) result;
    }
}
