/*
 * Holds a three-part version packed into one Int, so equality, ordering and hashing all compare
 * that single packed code. Each component must fit in 0..255.
 */
package app.metadata.proto

internal class Version(
    private val major: Int,
    private val minor: Int,
    private val patch: Int
) : Comparable<Version> {
    private val packedCode: Int = encode(major, minor, patch)

    constructor(major: Int, minor: Int) : this(major, minor, 0)

    private fun encode(major: Int, minor: Int, patch: Int): Int {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
        // Packs one byte per component; for example, 1.7.20 gives 65536 + 1792 + 20 = 67348.
        return major.shl(16) + minor.shl(8) + patch
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return (other as? Version)?.let { packedCode == it.packedCode } ?: false
    }

    /**
     * Packed codes stay within 0..16777215, so the subtraction cannot overflow and its sign gives
     * the order.
     */
    override fun compareTo(other: Version): Int = packedCode - other.packedCode

    override fun hashCode(): Int = packedCode

    override fun toString(): String = StringBuilder().apply {
        append(major)
        append(".")
        append(minor)
        append(".")
        append(patch)
    }.toString()

    companion object {
        @JvmField
        val current: Version = VersionConstants.currentVersion()
    }
}
