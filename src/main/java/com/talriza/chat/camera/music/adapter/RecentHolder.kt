/*
 * Binds one row of the music search recent list and sizes it 48dp high when it is inflated without
 * layout params; its actions are forwarded to MusicSearchViewModel.
 */
package com.talriza.chat.camera.music.adapter

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.R
import com.talriza.chat.camera.music.database.db.QueryRecentInfo
import app.util2.AndroidUtils
import app.music.MusicSearchViewModel

class RecentHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    private val titleView: TextView? by lazy {
        rootView.findViewById(R.id.title)
    }

    private val deleteView: View? by lazy {
        rootView.findViewById(R.id.delete)
    }

    private val clearView: View? by lazy {
        rootView.findViewById(R.id.clear)
    }


    init {
        if (rootView.layoutParams == null) {
            rootView.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                AndroidUtils.dpToPxInt(rootView.context, 48)
            )
        }
    }


    fun bind(data: QueryRecentInfo?, viewModel: MusicSearchViewModel?) {
        // Rows whose layout has a clear view act only as a clear-all button; on other rows the
        // lazy lookup is null and this does nothing.
        clearView?.setOnClickListener {
            viewModel?.clearHistory()
        }
        // Item rows need non-null data; a null item leaves the previous title and listeners of a
        // reused holder in place.
        if (clearView == null && data != null) {
            titleView?.text = data.name
            deleteView?.setOnClickListener {
                viewModel?.saveRecent(data)
            }
            itemView.setOnClickListener {
                viewModel?.selectMusic(data)
            }
        }
    }
}
