/*
 * Declares the hook a shown GoldFloatView calls from dismissAll, before it tears its popup down.
 */
package gold.guide

interface DismissCallback {
    fun dismiss()
}
