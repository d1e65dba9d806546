/*
 * Adapts a java.util.Random to Kotlin's Random. Each override forwards to whatever delegate()
 * returns, and subclasses supply that source. The delegate is fetched again on every call, so it
 * may differ between calls.
 */
package util.random

import kotlin.random.Random

abstract class RandomBase : Random() {

  override fun nextBits(bitCount: Int): Int {
    return takeUpperBits(delegate().nextInt(), bitCount)
  }

  override fun nextInt(): Int {
    return delegate().nextInt()
  }

  override fun nextInt(until: Int): Int {
    return delegate().nextInt(until)
  }

  override fun nextBoolean(): Boolean {
    return delegate().nextBoolean()
  }

  override fun nextBytes(array: ByteArray): ByteArray {
    delegate().nextBytes(array)
    return array
  }

  override fun nextDouble(): Double {
    return delegate().nextDouble()
  }

  override fun nextFloat(): Float {
    return delegate().nextFloat()
  }

  override fun nextLong(): Long {
    return delegate().nextLong()
  }

  abstract fun delegate(): java.util.Random
}
