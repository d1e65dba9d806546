/*
 * Lets a subscriber register to receive items of type T.
 */
package reactivestreams;

public interface Publisher<T> {

    void subscribe(Subscriber<? super T> subscriber);
}
