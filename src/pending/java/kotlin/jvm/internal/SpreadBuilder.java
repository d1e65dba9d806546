package kotlin.jvm.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class SpreadBuilder {

    private final ArrayList<Object> a;

    public SpreadBuilder(int size) {
        this.a = new ArrayList<>(size);
    }

    public void add(Object element) {
        this.a.add(element);
    }

    /**
     * null adds nothing. Only object arrays, collections, iterables and iterators are accepted, so
     * a primitive array reaches the exception. An iterator is used up by this call.
     */
    public void spread(Object array) {
        if (array == null) {
            return;
        }
        if (array instanceof Object[]) {
            Object[] objArr = (Object[]) array;
            if (objArr.length > 0) {
                // Grows the list once for the whole array instead of once per element.
                this.a.ensureCapacity(this.a.size() + objArr.length);
                Collections.addAll(this.a, objArr);
            }
        } else if (array instanceof Collection) {
            this.a.addAll((Collection) array);
        } else if (array instanceof Iterable) {
            Iterator it = ((Iterable) array).iterator();
            while (it.hasNext()) {
                this.a.add(it.next());
            }
        } else if (array instanceof Iterator) {
            Iterator it = (Iterator) array;
            while (it.hasNext()) {
                this.a.add(it.next());
            }
        } else {
            throw new UnsupportedOperationException("Don't know how to spread " + array.getClass());
        }
    }

    public int size() {
        return this.a.size();
    }

    /**
     * The parameter shadows the field, and this.a is the list. A large enough array is filled;
     * otherwise a new array of the same type is returned.
     */
    public Object[] toArray(Object[] a) {
        return this.a.toArray(a);
    }
}
