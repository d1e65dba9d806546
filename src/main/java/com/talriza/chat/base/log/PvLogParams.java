package com.talriza.chat.base.log;

/**
 * The parameters of a page-view log entry: a LogRecord (code = page id, host = sub page ...).
 */
public class PvLogParams extends LogRecord {
}
