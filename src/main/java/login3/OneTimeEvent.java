/*
 * Wraps a non-null value that can be taken out only once; later consume calls return null, so
 * repeated observers do not act twice.
 */
package login3;

public class OneTimeEvent<T> {
    private boolean handled = false;
    private T content = null;

    public OneTimeEvent(T content) {
        if (content == null) {
            throw new IllegalArgumentException("null values in Event are not allowed.");
        }
        this.content = content;
    }

    public T consume() {
        if (hasBeenHandled()) {
            return null;
        }
        handled = true;
        return content;
    }

    public boolean hasBeenHandled(){
        return handled;
    }

}
