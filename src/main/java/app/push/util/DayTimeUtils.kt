package app.push.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

object DayTimeUtils {
    
    /**
     * Adds the offset to today's local midnight. For example, 34200000 ms (9h30) gives 09:30
     * today. Returns 0 if parsing fails.
     */
    fun toTodayMillis(hhMMTimeMillis: Long): Long {
        // Create a SimpleDateFormat object to format date strings
        val sdf = SimpleDateFormat("yyyy-MM-dd")

        // Get the current date in "yyyy-MM-dd" format
        var currentDate = sdf.format(Date())

        // Parse the current date string back into a Date object
        var currentDateObject: Date
        try {
            currentDateObject = sdf.parse(currentDate)

        } catch (e: ParseException) {
            e.printStackTrace()
            return 0
        }

        // Calculate the millis of the current date at midnight (00:00:00) in milliseconds
        val todayMidnightMillis = currentDateObject.time

        // Calculate the millis of the desired time on the current date
        return todayMidnightMillis + hhMMTimeMillis

    }
}
