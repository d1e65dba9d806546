/*
 * Keeps nullable references to a chat header's button, image and root view next to the ViewStub
 * they come from.
 */
package app.chat.views

import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView

class ChatTopViews(private val vsChatTop: ViewStub) {
    private var button: Button? = null
    private var imageView: ImageView? = null
    private var view: View? = null

    /**
     * Views never assigned are skipped; only view is cleared, while button and imageView stay
     * referenced.
     */
    fun release() {
        imageView?.setOnClickListener(null)
        button?.setOnClickListener(null)
        view = null
    }
}
