package cache;

/**
 * Manages a pool of reusable objects.
 *
 * @param <T> The type of object to manage in the pool.
 */
public interface Pool<T> {

    /**
     * 从Pool中获取一个对象实例
     */
    T acquire();

    /**
     * 把对象实例放回到Pool中
     */
    boolean release(T instance);
}
