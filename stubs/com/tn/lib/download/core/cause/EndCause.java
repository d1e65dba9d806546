// Stand-in for the vendor download module's cause types (com.tn.lib.download.core.cause, not in the tree, not served): why a download task ended.
package com.tn.lib.download.core.cause;

public enum EndCause {
    COMPLETED,
    ERROR,
    CANCELED,
    FILE_BUSY,
    SAME_TASK_BUSY,
    PRE_ALLOCATE_FAILED
}
