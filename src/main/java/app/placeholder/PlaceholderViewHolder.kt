/*
 * View holder for placeholder rows that passes null as the base holder's second argument.
 */
package app.placeholder

import android.view.View
import chat.viewholder.BaseItemViewHolder

class PlaceholderViewHolder<T>(itemView: View) : BaseItemViewHolder<T>(itemView, null)
