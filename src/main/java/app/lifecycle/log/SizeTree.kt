/*
 * Size node: a key, a total byte count and the child nodes for its entries.
 */
package app.lifecycle.log

data class SizeTree(
    val key: String,
    val totalSize: Int,
    val subTrees: List<SizeTree>
)
