/*
 * Fixed-capacity stack pool: release pushes an instance into the array, acquire pops the most
 * recently released one, and acquire returns null when the pool is empty.
 */
package cache;

/**
 * A pool with a fixed maximum size.
 *
 * @param <T> The type of object to manage in the pool.
 */
public class SimplePool<T> implements Pool<T> {

    private final Object[] elements;
    private int size;

    public SimplePool(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.elements = new Object[maxSize];
    }

    private boolean contains(T instance) {
        for (int i = 0; i < size; i++) {
            // Compares by identity, so an equal but distinct object counts as not pooled. The scan
            // is linear in size.
            if (elements[i] == instance) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T acquire() {
        if (size > 0) {
            final int lastPooledIndex = size - 1;
            T instance = (T) elements[lastPooledIndex];
            // Clearing the slot stops the pool from holding a reference to an object it has handed
            // out.
            elements[lastPooledIndex] = null;
            size--;
            return instance;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean release(T instance) {
        // 先检查这个实例是否在Pool中了，如果已经在了，直接抛异常
        if (contains(instance)) {
            throw new IllegalStateException("Already in the pool!");
        }

        // 如果没在Pool中，添加进入
        if (size < elements.length) {
            elements[size] = instance;
            size++;
            return true;
        }
        // When the pool is full it returns false and does not keep the caller's instance.
        return false;
    }
}
