/*
 * A Serializable pair of nullable strings, which @Keep protects from code shrinking.
 */
package com.talriza.chat.base.log

import androidx.annotation.Keep
import java.io.Serializable

@Keep
public data class LogExtraInfo(public val a: String?, public val b: String?): Serializable
