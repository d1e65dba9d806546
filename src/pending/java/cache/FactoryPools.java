/*
 * Builds pools that create an instance through a Factory whenever the backing pool is empty, and
 * keep a Glide StateVerifier in step with each instance's pooled state. createSynchronizedPool
 * wraps a SynchronizedSimplePool of the given size in a VerifyingPool whose resetter does nothing.
 */
package cache;

import android.util.Log;

import com.bumptech.glide.util.pool.StateVerifier;

public final class FactoryPools {
    private static final String TAG = "FactoryPools";

    /**
     * Creates new instances when the pool is empty.
     */
    public interface Factory<T> {
        T create();
    }

    /**
     * Resets instances when they are released back to the pool.
     */
    public interface Resetter<T> {
        void reset(T object);
    }

    public interface Verifiable {
        StateVerifier getVerifier();
    }

    /**
     * This resetter does nothing.
     */
    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // do nothing.
        }
    };

    private static <T extends Verifiable> Pool<T> createPool(
            Pool<T> pool, Factory<T> factory) {

        // The double cast lets the single shared no-op resetter stand in for a Resetter of any T.
        return createPoolWithResetter(pool, factory, (Resetter<T>) (Resetter<?>) NO_OP_RESETTER);
    }

    private static <T> Pool<T> createPoolWithResetter(
            Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new VerifyingPool<>(pool, factory, resetter);
    }

    /**
     * Creates a thread-safe Pool.
     */
    public static <T extends Verifiable> Pool<T> createSynchronizedPool(
            int size, Factory<T> factory) {
        return createPool(new SynchronizedSimplePool<T>(size), factory);
    }

    private static final class VerifyingPool<T> implements Pool<T> {
        private final Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        VerifyingPool(Pool<T> target, Factory<T> factory, Resetter<T> resetter) {
            this.pool = target;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // An empty backing pool is not an error: the factory supplies a fresh instance, which
            // is logged only when verbose logging is enabled for this tag.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            if (result instanceof Verifiable) {
                ((Verifiable) result).getVerifier().setRecycled(false /*isRecycled*/);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // Marks, resets and pushes the instance in that order. When the backing pool is full,
            // it returns false and drops the instance, which stays marked as recycled.
            if (instance instanceof Verifiable) {
                ((Verifiable) instance).getVerifier().setRecycled(true /*isRecycled*/);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }
}
