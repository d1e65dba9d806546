/*
 * Optional retry and lazy-initialization hooks whose defaults do nothing.
 */
package callbacks

/**
 * @desc 通用重新加载
 */
interface Reloadable {
    fun onRetry() {}

    fun lazyInit() {}
}
