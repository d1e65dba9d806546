/*
 * Replaces each character other than a Unicode letter or digit with an underscore.
 */
package obsanex

object NameSanitizer {
    private val sanitizePattern = "[^\\p{L}\\p{Digit}]".toRegex()

    @JvmStatic
    fun sanitize(input: String): String {
        return sanitizePattern.replace(input, "_")
    }

}
