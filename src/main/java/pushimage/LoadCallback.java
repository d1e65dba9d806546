/*
 * Contract for reporting either a loaded value or the failure.
 */
package pushimage;

public interface LoadCallback<T> {
    void onSuccess(T t);
    void onError(Throwable e);
}
