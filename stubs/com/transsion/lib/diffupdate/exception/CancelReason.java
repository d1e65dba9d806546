// Stand-in for the Transsion diff-update SDK (vendor, not served): why an update stopped without error.
package com.transsion.lib.diffupdate.exception;

public enum CancelReason {
    REASON_NO_UPDATE, REASON_STRATEGY, REASON_BLOCK
}
