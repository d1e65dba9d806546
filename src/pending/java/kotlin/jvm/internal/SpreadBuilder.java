/*
 * Gathers arguments for a vararg call in call order, taking single elements through add and the
 * contents of arrays, collections, iterables or iterators through spread, then copying them out
 * with toArray.
 */
package kotlin.jvm.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class SpreadBuilder {

    private final ArrayList<Object> list;

    /**
     * size is only the starting capacity; size() starts at 0.
     */
    public SpreadBuilder(int size) {
        this.list = new ArrayList<>(size);
    }

    public void add(Object element) {
        this.list.add(element);
    }

    /**
     * null adds nothing, and a primitive array such as int[] is not an Object[], so it reaches the
     * exception. Collection is tested before Iterable so that collections take the bulk addAll
     * path.
     */
    public void spread(Object array) {
        if (array == null) {
            return;
        }
        if (array instanceof Object[]) {
            Object[] objArr = (Object[]) array;
            if (objArr.length > 0) {
                this.list.ensureCapacity(this.list.size() + objArr.length);
                Collections.addAll(this.list, objArr);
            }
        } else if (array instanceof Collection) {
            this.list.addAll((Collection) array);
        } else if (array instanceof Iterable) {
            Iterator it = ((Iterable) array).iterator();
            while (it.hasNext()) {
                this.list.add(it.next());
            }
        } else if (array instanceof Iterator) {
            Iterator it = (Iterator) array;
            while (it.hasNext()) {
                this.list.add(it.next());
            }
        } else {
            throw new UnsupportedOperationException("Don't know how to spread " + array.getClass());
        }
    }

    public int size() {
        return this.list.size();
    }

    /**
     * A large enough array is filled; otherwise a new array of the same type is returned.
     */
    public Object[] toArray(Object[] a) {
        return this.list.toArray(a);
    }
}
