/*
 * Immutable holder of two values with value-based equality. Instances come only from the of
 * factory, and only the first value can be read back.
 */
package com.tn.lib.util.scheme;

class Pair2<A, B> {
    private final A first;
    private final B second;

    private Pair2(A a, B b) {
        this.first = a;
        this.second = b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a plain Pair2.
        if (getClass() != o.getClass()) {
            return false;
        }
        Pair2 other = (Pair2) o;
        if (first == null) {
            if (other.first != null) {
                return false;
            }
        } else if (!first.equals(other.first)) {
            return false;
        }
        if (second == null) {
            if (other.second != null) {
                return false;
            }
        } else if (!second.equals(other.second)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hashCode;
        int i = 0;
        int result = 31;
        A a = this.first;
        if (a == null) {
            hashCode = 0;
        } else {
            hashCode = a.hashCode();
        }
        result = 31 * (result + hashCode);
        B b = this.second;
        if (b != null) {
            i = b.hashCode();
        }
        return result + i;
    }

    public static <A, B> Pair2<A, B> of(A a, B b) {
        return new Pair2(a, b);
    }

    /**
     * The second value takes part in equals and hashCode but has no getter.
     */
    public A getFirst() {
        return this.first;
    }
}
