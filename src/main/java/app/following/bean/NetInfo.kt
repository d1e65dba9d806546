/*
 * Immutable record of a user id, two resource ids and two counts.
 */
package app.following.bean

data class NetInfo(
    val userId: String,
    val imageResId: Int,
    val collectNum: Int,
    val likeNum: Int,
    val descResId: Int
)
