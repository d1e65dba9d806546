/*
 * Collects providers and, on the first get, turns them into one set by resolving each pending
 * provider once. Providers added later are resolved immediately into the same set. Every get
 * returns a read-only view of that single shared set.
 */
package runtime;

import inject.Provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ProvidedSet<T> implements Provider<Set<T>> {

    private volatile Set<T> result = null;

    private volatile Set<Provider<T>> pendingProviders;

    ProvidedSet(Collection<Provider<T>> values) {
        // Duplicate providers collapse here, so each is resolved only once.
        pendingProviders = Collections.newSetFromMap(new ConcurrentHashMap<>());
        pendingProviders.addAll(values);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static ProvidedSet<?> of(Collection<Provider<?>> values) {
        return new ProvidedSet<>((Set) values);
    }

    private synchronized void drainPending() {
        for (Provider<T> provider : pendingProviders) {
            result.add(provider.get());
        }
        pendingProviders = null;
    }

    synchronized void addProvider(Provider<T> provider) {
        // Before the first get, providers are only queued; afterwards they are called here, under
        // the same lock as drainPending.
        if (result == null) {
            pendingProviders.add(provider);
        } else {
            result.add(provider.get());
        }
    }

    @Override
    public Set<T> get() {
        if (result == null) {
            synchronized (this) {
                if (result == null) {
                    // A set built on ConcurrentHashMap rejects null, so a provider returning null
                    // makes add throw NullPointerException.
                    result = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    drainPending();
                }
            }
        }
        // The view is live, so values added later through addProvider also appear in sets returned
        // earlier.
        return Collections.unmodifiableSet(result);
    }
}
