/*
 * Plain mutable settings holder; verbose and networkType can be changed only inside this class.
 */
package config.flags

import com.tn.lib.net.cons.HeaderType

class NetworkConfig {
    var debugEnabled: Boolean = false
        set

    var timeout: Long = 0L
    var userAgent: String = ""

    var verbose: Boolean = false
        private set

    var networkType: HeaderType = HeaderType.LANNETRO
        private set

}
