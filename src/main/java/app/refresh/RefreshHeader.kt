/*
 * Contract for a pull-to-refresh header that takes drag deltas, reports its visible height and
 * state, and binds into a RecyclerView holder.
 */
package app.refresh

import android.view.View
import androidx.recyclerview.widget.RecyclerView

interface RefreshHeader {

    fun releaseAction(): Boolean

    fun onMove(delta: Float)

    fun refreshComplete()

    fun getVisibleHeight(): Int

    fun getState(): Int

    fun getView(): View?

    fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder)
}
