/*
 * Gives every feed row an integer viewType that tells its kind apart.
 */
package ad.model

interface FeedItemType {

    val viewType: Int
}
