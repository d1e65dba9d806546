package cache;

/**
 * Bounded a synchronized SimplePool. Refer to {@link SimplePool}.
 *
 * @param <T> The type of object to manage in the pool.
 */
public class SynchronizedSimplePool<T> extends SimplePool<T> {

    /**
     * A private lock keeps outside code from contending on, or deadlocking with, the pool's
     * monitor.
     */
    private final Object lock = new Object();

    public SynchronizedSimplePool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }

    @Override
    public boolean release(T instance) {
        synchronized (lock) {
            return super.release(instance);
        }
    }
}
