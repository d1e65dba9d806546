package app.push.util

import push.PushSource

class TypeConverter {
    companion object {
        fun convertFromType(fromType: String?): String {
            // All mapping, including null input, is left to PushSource.fromType; only its code is
            // returned.
            return  PushSource.fromType(fromType).code
        }
    }
}
