/*
 * Gives the whole number of days between a date and now, in either direction.
 */
package com.talriza.chat.location

import java.util.Date

import kotlin.math.abs

class DateUtils {
    companion object {
        fun daysSince(dateOne: Date): Long {
            val dateTwo = Date()
            val timeOne: Long = dateOne.time
            val timeTwo: Long = dateTwo.time
            val oneDay = 1000 * 60 * 60 * 24L
            val time = timeTwo - timeOne
            // Division truncates before abs, so 1.9 days past or ahead both give 1.
            return  abs(time / oneDay)
        }
    }
}
