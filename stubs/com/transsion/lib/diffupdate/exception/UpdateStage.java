// Stand-in for the Transsion diff-update SDK (vendor, not served): the stages of an update.
package com.transsion.lib.diffupdate.exception;

public enum UpdateStage {
    CHECK, DOWNLOAD, MERGE, VERIFY, FINISH
}
