/*
 * Supplies the load-more footer for a quick-adapter list. getRootView inflates the footer layout
 * and registers this object as its attach listener; each getter maps a load state to a child view
 * by id. convert plays the LoadingAnimView animation only in the Loading state and cancels it in
 * every other state, and detaching the footer from the window cancels it as well, so the animation
 * never keeps running off-screen.
 */
package com.talriza.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tn.lib.view.LoadingAnimView

class LoadMoreFooterView : BaseLoadMoreView(), View.OnAttachStateChangeListener {
    override fun getRootView(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_footer_loading, parent, false)
        view.addOnAttachStateChangeListener(this)
        return view
    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.itemView.findViewById(R.id.tv_complete)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.itemView.findViewById(R.id.tv_no_more)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.itemView.findViewById(R.id.tv_err)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.itemView.findViewById(R.id.load_view)
    }

    override fun convert(holder: BaseViewHolder, position: Int, loadMoreStatus: LoadMoreStatus) {
        super.convert(holder, position, loadMoreStatus)
        when (loadMoreStatus) {
            // The cast assumes load_view is a LoadingAnimView; any other view type throws
            // ClassCastException here.
            LoadMoreStatus.Loading -> (getLoadingView(holder) as LoadingAnimView).playAnimation()
            else -> {
                (getLoadingView(holder) as LoadingAnimView).cancelAnimation()
            }
        }
    }

    override fun onViewAttachedToWindow(view: View) {
    }

    override fun onViewDetachedFromWindow(view: View) {
        // Safe call tolerates a layout without load_view.
        view.findViewById<LoadingAnimView>(R.id.load_view)?.cancelAnimation()
    }
}
