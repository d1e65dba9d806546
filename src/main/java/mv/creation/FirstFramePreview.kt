/*
 * Calls the registered FirstFrameListener whenever the base preview reports a finished first frame
 * at position 1 or higher. Destroying the preview also drops the listener.
 */
package mv.creation

import com.galviza.lannetro.mv.core.MvPreview
import com.galviza.lannetro.mv.core.MvPreviewImpl

class FirstFramePreview(builder: MvPreview.Builder) : MvPreviewImpl(builder) {

    private var listener: FirstFrameListener? = null

    override fun isFirstFrameFinish(position: Int) {
        super.isFirstFrameFinish(position)
        if (position >= 1) {
            listener?.onFirstFrame()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        setListener(null)
    }

    fun setListener(firstFrameListener: FirstFrameListener?) {
        listener = firstFrameListener
    }
}
