/*
 * Joins 26 high and 27 low bits into a 53-bit fraction.
 */
package util.random

fun fromBits(hi26: Int, low27: Int): Double {
  val value = (hi26.toLong() shl 27) + low27
  return value / (1L shl 53).toDouble()
}
