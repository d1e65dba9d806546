/*
 * Supplies the version that Version.current is built from, here 1.7.20.
 */
package app.metadata.proto

internal object VersionConstants {
    @JvmStatic
    fun currentVersion(): Version = Version(major = 1, minor = 7, patch = 20)
}
