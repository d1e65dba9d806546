package widget

import com.talriza.chat.R
import com.tn.lib.view.DefaultView

/**
 * The list pages' placeholder states on a DefaultView (the page shows and hides the view itself).
 */

/** No network: the text and a retry button that calls [retry]. */
fun DefaultView.showNetworkError(text: String, retry: () -> Unit) {
    setStyle(DefaultView.DefaultViewStyle.STYLE_IMAGE_DESC_BTN)
    setDescText(text)
    setBtnText(context.getString(R.string.retry))
    setBtnClickListener { retry() }
}

/** Empty content with a retry button: the text and a button that calls [retry]. */
fun DefaultView.showEmptyState(text: String, retry: () -> Unit) {
    setStyle(DefaultView.DefaultViewStyle.STYLE_IMAGE_DESC_BTN)
    setDescText(text)
    setBtnText(context.getString(R.string.retry))
    setBtnClickListener { retry() }
}

/** A plain empty list: image and text only. */
fun DefaultView.showEmptyState() {
    setStyle(DefaultView.DefaultViewStyle.STYLE_IMAGE_DES)
}
