/*
 * Computes the UTF-8 byte length of a UTF-16 string range by walking its chars, without building
 * an encoded copy.
 */
@file:JvmName("Utf8Kt")

package com.talriza.chat.net.dns.helper

// Number of bytes the given range of this string takes when encoded as UTF-8.
@JvmOverloads
fun String.size(beginIndex: Int = 0, endIndex: Int = length): Long {
    // Bad bounds throw IllegalArgumentException. An empty range (begin == end) returns 0.
    require(beginIndex >= 0) { "beginIndex < 0: $beginIndex" }
    require(endIndex >= beginIndex) { "endIndex < beginIndex: $endIndex < $beginIndex" }
    require(endIndex <= length) { "endIndex > string.length: $endIndex > $length" }

    var result = 0L
    var i = beginIndex

    while (i < endIndex) {
        val c = this[i]

        when {
            c < '\u0080' -> {
                result++
                i++
            }
            // Covers U+0080 to U+07FF, which take 2 bytes; for example 'é' (U+00E9) adds 2.
            c < '\u0800' -> {
                result += 2
                i++
            }
            // Any BMP char that is not a surrogate takes 3 bytes; for example '€' (U+20AC) adds 3.
            c < '\ud800' || c > '\udfff' -> {
                result += 3
                i++
            }
            else -> {
                // A high surrogate at the last index has no partner, so Char(0) forces the
                // unpaired branch below.
                val low = if (i + 1 < endIndex) this[i + 1] else Char(0)
                // A lone low surrogate, or a high surrogate not followed by a low one, counts as 1
                // byte, as for a single replacement char.
                if (c > '\udbff' || low < '\udc00' || low > '\udfff') {
                    result++
                    i++
                } else {
                    result += 4
                    i += 2
                }
            }
        }
    }
    return result
}
