/*
 * Orders files newest first by last-modified time and places nulls after every non-null file.
 * Equal times compare as 0, so a stable sort keeps their input order.
 */
package com.talriza.chat.me.setting.settings.cache

import java.io.File
import java.util.Comparator

class FileTimeComparator : Comparator<File?> {
    override fun compare(file1: File?, file2: File?): Int {
        if (file1 == null) {
            return if (file2 == null) 0 else 1
        } else if (file2 == null) {
            return -1
        }
        val time1 = file1.lastModified()
        val time2 = file2.lastModified()
        return if (time1 == time2) 0 else if(time1 > time2) -1 else 1
    }

}
