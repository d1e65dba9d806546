package app.metadata

import app.version.BinaryVersion
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Metadata version stored in front of a package fragment.
 */
class JvmMetadataVersion(vararg numbers: Int) : BinaryVersion(*numbers) {

    /**
     * Checked against currentVersion using BinaryVersion's rules.
     */
    val isCompatible: Boolean
        get() = isCompatibleTo(currentVersion)

    companion object {
        @JvmField
        val EMPTY = JvmMetadataVersion()

        @JvmField
        val currentVersion = JvmMetadataVersion(1, 0, 7)

        /**
         * Reads a version written as an int count followed by that many int components.
         */
        @Throws(IOException::class)
        fun readVersion(inputStream: InputStream): JvmMetadataVersion {
            val data = DataInputStream(inputStream)
            // The count is read as stored: zero or a negative count gives an empty version.
            // Example: ints 3, 1, 0, 7 give 1.0.7.
            val size = data.readInt()
            val dist = mutableListOf<Int>()
            repeat(size) {
                dist.add(data.readInt())
            }
            return JvmMetadataVersion(*dist.toIntArray())
        }
    }
}
