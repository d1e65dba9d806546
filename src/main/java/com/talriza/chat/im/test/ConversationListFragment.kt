/*
 * Shows the conversation list in a RecyclerView and keeps it in step with the conversations
 * LiveData of ConversationListViewModel. The first emission builds a ConversationListAdapter whose
 * registry renders view type 100 with ConversationItemDelegate. Later emissions replace the
 * adapter's items in place. recyclerView is lateinit and is assigned in initViews, so it must be
 * set before any list reaches updateList.
 */
package com.talriza.chat.im.test

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.conversation.ConversationListAdapter
import app.provider.ItemEventListener
import app.provider.ProviderRegistry
import app.res5.ResId
import app.res5.ResLayout
import com.talriza.chat.im.ui.conversation.info.ConversationListInfo
import conversation.ConversationListViewModel
import fragment.BaseFragment2
import im.chat.items.ConversationItemDelegate

class ConversationListFragment: BaseFragment2() {
    override val clsName: String
        get() = "IMConversationFragment"

    /**
     * Null until the first list arrives; after that the same adapter instance is reused.
     */
    private var adapter: ConversationListAdapter? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewModel: ConversationListViewModel

    companion object {
        fun newInstance() = ConversationListFragment()
    }

    private fun onItemClick(position: Int, item: Any?, view: View) {
        if (item is ConversationListInfo) {
        }
    }

    private fun updateList(list: List<ConversationListInfo>) {
        val a = adapter
        if (null == a) {
            // Row clicks from the delegate are forwarded to this fragment's onItemClick with the
            // arguments reordered.
            adapter = ConversationListAdapter(list, ProviderRegistry<ConversationListInfo>().apply {
                this.registerProvider(
                    100,
                    ConversationItemDelegate(object: ItemEventListener<ConversationListInfo> {
                        override fun onItemClick(
                            view: View,
                            position: Int,
                            item: ConversationListInfo?
                        ) {
                            this@ConversationListFragment.onItemClick(position, item, view)
                        }

                        override fun onItemChildClick(
                            view: View,
                            position: Int,
                            item: ConversationListInfo?
                        ): Boolean {
                            // Child clicks return true and do nothing else.
                            return true
                        }

                    })
                )
            })
            recyclerView.layoutManager = LinearLayoutManager(getContext())
            recyclerView.adapter = adapter
        } else {
            // The existing adapter receives a mutable copy of the new list.
            a.replaceItems(list.toMutableList())
            // Re-attaches the adapter, with a fresh LinearLayoutManager, only when the
            // RecyclerView does not hold it. An example is a recreated view whose new RecyclerView
            // has no adapter while this fragment kept its old one.
            if (recyclerView.adapter !== a) {
                recyclerView.layoutManager = LinearLayoutManager(getContext())
                recyclerView.adapter = a
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProvider(this) scopes the view model to the fragment rather than to its view.
        viewModel = ViewModelProvider(this).get(ConversationListViewModel::class.java)
        // The observer is bound to the fragment's view lifecycle, so updates stop when the view is
        // destroyed.
        viewModel.conversations.observe(viewLifecycleOwner, Observer<List<ConversationListInfo>>{
            updateList(it)
        })
        // Runs after observe, so any value it posts to conversations is delivered to updateList.
        viewModel.clearConversations()
    }

    override fun getLayoutId() = ResLayout.i_m_conversation_fragment

    override fun initViews(view: View?) {
        // The non-null assertion throws if initViews is called with a null view.
        recyclerView = view!!.findViewById(ResId.recyclerview)
    }
}
