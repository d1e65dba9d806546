/*
 * Loads the libbsdiff native library on first use and exposes its native patch call, which takes
 * three file paths and returns an Int.
 */
package com.tn.libbsdiff

object NativeLib {

    init {
        System.loadLibrary("libbsdiff")
    }

    external fun patch(oldFilePath: String, patchFilePath:String, combineFilePath:String): Int
}
