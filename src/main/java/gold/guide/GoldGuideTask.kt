/*
 * Single-method task the guide manager queues or runs to show one bubble.
 */
package gold.guide

fun interface GoldGuideTask {
    fun execute()
}
