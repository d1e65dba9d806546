/*
 * Kotlin extensions that turn lambdas into the builder's DialogListener, so callers can set click
 * handlers without writing an object expression.
 */
package com.tn.lib.widget.dialog

/**
 * Each call sets a new DialogListener, and an omitted lambda does nothing, so withListeners leaves
 * the left button inactive; the same builder is returned for chaining.
 */
fun AlertDialogBuilder.Builder.doOnClick(
    leftClickListener: () -> Unit = {},
    rightClickListener: () -> Unit = {}
): AlertDialogBuilder.Builder {
    this.setDialogListener(object : DialogListener {
        override fun onRightClick() {
            rightClickListener.invoke()
        }

        override fun onLeftClick() {
            leftClickListener.invoke()
        }
    })
    return this
}

/** Sets one click handler for the right (positive) button. */
fun AlertDialogBuilder.Builder.withListeners(rightClickListener: () -> Unit): AlertDialogBuilder.Builder =
    doOnClick(rightClickListener = rightClickListener)

/** Sets the left and right click handlers. */
fun AlertDialogBuilder.Builder.setActions(
    leftClickListener: () -> Unit,
    rightClickListener: () -> Unit
): AlertDialogBuilder.Builder = doOnClick(leftClickListener, rightClickListener)
