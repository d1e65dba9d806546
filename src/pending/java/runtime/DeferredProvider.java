/*
 * Provider whose underlying provider may be supplied later. Until setDelegate runs, delegate is
 * the UNINITIALIZED_PROVIDER sentinel, so get returns null. Meanwhile each listener passed to
 * whenAvailable is folded into a chain of lambdas rooted at NO_OP_LISTENER. setDelegate installs
 * the provider and fires the whole chain once, and listeners arriving afterwards are called at
 * once.
 */
package runtime;

import inject.Deferred;
import inject.Provider;

class DeferredProvider<T> implements Provider<T>, Deferred<T> {

    private static final Listener<Object> NO_OP_LISTENER = provider -> {
    };

    @SuppressWarnings("unchecked")
    private static final Provider<Object> UNINITIALIZED_PROVIDER = () -> (Object) null;

    private Listener<T> deferredListeners;

    private volatile Provider<T> delegate;

    private static <T> void forwardTo(
            Deferred.Listener<T> first,
            Deferred.Listener<T> second,
            Provider<T> delegate) {
        first.onProviderAvailable(delegate);
        second.onProviderAvailable(delegate);
    }

    @Override
    public void whenAvailable(Listener<T> listener) {
        Provider<T> localDelegate = delegate;

        // Fast path without locking: once a provider is set, the volatile read is enough.
        if (localDelegate != UNINITIALIZED_PROVIDER) {
            listener.onProviderAvailable(localDelegate);
            return;
        }

        boolean needsNotify = false;
        synchronized (this) {
            localDelegate = delegate;
            // Rechecked under the lock because setDelegate may have run since the first read.
            // Otherwise the listener could be chained after the chain had fired and never be
            // called.
            if (localDelegate == UNINITIALIZED_PROVIDER) {
                Listener<T> oldListeners = deferredListeners;
                // The new link calls the older chain first, so listeners fire in the order they
                // were added.
                deferredListeners =
                        delegate -> forwardTo(oldListeners, listener, delegate);
            } else {
                needsNotify = true;
            }
        }

        if (needsNotify) {
            // Called outside the lock, so listener code never runs while holding it.
            listener.onProviderAvailable(localDelegate);
        }
    }

    @SuppressWarnings("unchecked")
    void setDelegate(Provider<T> provider) {
        // A resolved instance, or a deferred one already set, throws here. This also keeps the
        // null chain of a resolved instance from being invoked.
        if (delegate != UNINITIALIZED_PROVIDER) {
            throw new IllegalStateException("provide() can be called only once.");
        }

        Listener<T> oldListeners;
        synchronized (this) {
            oldListeners = deferredListeners;
            deferredListeners = null;
            delegate = provider;
        }

        // The chain runs on the thread calling setDelegate, after the lock is released.
        oldListeners.onProviderAvailable(provider);
    }

    @SuppressWarnings("unchecked") // unchecked cast is safe because NO_OP_LISTENER does not use T nor
    // does it present type T
    static <T> DeferredProvider<T> createDeferred() {
        return new DeferredProvider<>((Listener<T>) NO_OP_LISTENER, (Provider<T>) UNINITIALIZED_PROVIDER);
    }

    static <T> DeferredProvider<T> createResolved(Provider<T> provider) {
        return new DeferredProvider<>(null, provider);
    }

    private DeferredProvider(Listener<T> deferredListeners, Provider<T> delegate) {
        this.deferredListeners = deferredListeners;
        this.delegate = delegate;
    }

    @Override
    public T get() {
        return delegate.get();
    }
}
