package util.random

import java.util.Random

/**
 * [kotlin.random.Random] backed by one [Random] per thread.
 */
public class ThreadLocalRandom : RandomBase() {
  private class RandomStorage : ThreadLocal<Random>() {
    /**
     * Each thread gets its own Random on first use, so threads never share one generator.
     */
    override fun initialValue(): Random = Random()
  }
  private val implStorage = RandomStorage()

  override fun delegate(): Random = implStorage.get()
}
