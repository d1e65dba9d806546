package com.talriza.chat.base.log;

/**
 * The parameters of a page-view log entry: a LogRecord (code = page id, host = sub page ...).
 */
public class PvLogParams extends LogRecord {
    /** The MV template of an edited upload (recorder editor page) and where it was picked. */
    public String mvId;
    public String mvFrom;
}
