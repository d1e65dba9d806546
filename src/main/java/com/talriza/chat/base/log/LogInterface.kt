package com.talriza.chat.base.log

/**
 * Marks an Int that holds a log event type.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class LogInterface
