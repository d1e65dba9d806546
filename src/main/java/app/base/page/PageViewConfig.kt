/*
 * Supplies a page id, a class name and a pvEnable flag for each page.
 */
package app.base.page

interface PageViewConfig {
    fun getPageId(): Int

    fun getClsName(): String

    fun pvEnable(): Boolean
}
