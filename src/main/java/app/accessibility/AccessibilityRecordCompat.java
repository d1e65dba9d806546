/*
 * Wraps a platform AccessibilityRecord so callers can hold, compare and hash it, and forward
 * scroll-range and item settings to it. Instances come from the constructor or from obtain(), and
 * equality and hash codes follow the wrapped record. The static helpers work on a raw
 * AccessibilityRecord without any wrapper.
 */
package app.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public class AccessibilityRecordCompat {

    /**
     * Set once in the constructor and may be null; equals and hashCode both handle that case.
     */
    private final AccessibilityRecord mRecord;

    @Override
    @Deprecated
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccessibilityRecordCompat)) {
            return false;
        }
        AccessibilityRecordCompat other = (AccessibilityRecordCompat) obj;
        AccessibilityRecord record = this.mRecord;
        // Two wrappers around null count as equal; otherwise the wrapped records' own equals
        // decides.
        if (record == null) {
            if (other.mRecord != null) {
                return false;
            }
        } else if (!record.equals(other.mRecord)) {
            return false;
        }
        return true;
    }

    @Override
    @Deprecated
    public int hashCode() {
        AccessibilityRecord record = this.mRecord;
        // A null record hashes to 0, which agrees with equals treating two null wrappers as equal.
        return record == null ? 0 : record.hashCode();
    }

    @Deprecated
    public void setFromIndex(int fromIndex) {
        // Forwards straight to the record, so a wrapper built around null throws
        // NullPointerException here and in the other setters.
        this.mRecord.setFromIndex(fromIndex);
    }

    @Deprecated
    public void setItemCount(int itemCount) {
        this.mRecord.setItemCount(itemCount);
    }

    @Deprecated
    public void setScrollable(boolean scrollable) {
        this.mRecord.setScrollable(scrollable);
    }

    @Deprecated
    public void setToIndex(int toIndex) {
        this.mRecord.setToIndex(toIndex);
    }

    @Deprecated
    public AccessibilityRecordCompat(Object record) {
        // The argument is cast, so anything other than an AccessibilityRecord or null throws
        // ClassCastException.
        this.mRecord = (AccessibilityRecord) record;
    }

    @Deprecated
    public static AccessibilityRecordCompat obtain() {
        return new AccessibilityRecordCompat(AccessibilityRecord.obtain());
    }

    public static void setMaxScrollX(AccessibilityRecord accessibilityRecord, int maxScrollX) {
        accessibilityRecord.setMaxScrollX(maxScrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord accessibilityRecord, int maxScrollY) {
        accessibilityRecord.setMaxScrollY(maxScrollY);
    }

    public static void setSource(AccessibilityRecord accessibilityRecord, View view, int virtualDescendantId) {
        accessibilityRecord.setSource(view, virtualDescendantId);
    }
}
