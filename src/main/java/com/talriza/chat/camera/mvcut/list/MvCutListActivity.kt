/*
 * Hosts MvCutListFragment under a toolbar whose right-hand icon opens
 * MvCutDownloadHistoryActivity. start launches it with no extras. initArguments sets the layout,
 * and initData then configures the toolbar and adds the fragment once, keyed by its class name. It
 * uses the same page id as the history screen.
 */
package com.talriza.chat.camera.mvcut.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.tn.lib.view.ToolBar
import com.talriza.chat.R
import app.base.page.BaseActivity
import com.tn.incentives.setSafeClickListener

class MvCutListActivity : BaseActivity() {

    lateinit var toolbar: ToolBar

    override fun getPageId(): Int {
        return 117
    }

    override fun isPageLogEnabled(): Boolean = true

    override fun isDarkStatusBar(): Boolean {
        return true
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MvCutListActivity::class.java))
        }
    }

    private fun showListFragment() {
        val fragmentTag = MvCutListFragment::class.java.simpleName
        // The fragment is added only when none is registered under the tag, so recreation does not
        // stack duplicates.
        if (supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.fragment_container, MvCutListFragment.newInstance(),
                fragmentTag)
            transaction.commit()
        }
    }


    override fun initData(bundle: Bundle?) {
        toolbar = findViewById(R.id.toolbar_top)
        toolbar.setTitleText(resources.getString(R.string.camera_insp_movie_show))
        // The right action icon is given an image and made visible here, and its click handler is
        // attached below.
        toolbar.setIvRightAction1ImageResource(R.drawable.mv_cut_top_history)
        toolbar.setIvRightAction1Visible(View.VISIBLE)
        toolbar.setIvBackOnClickListener {
            onBackPressed()
        }
        // Nothing is attached if the toolbar exposes no right action view, because of the
        // null-safe call.
        toolbar.ivRightAction1ImageView?.setSafeClickListener {
            MvCutDownloadHistoryActivity.start(this)
        }
        showListFragment()
    }

    override fun initArguments(bundle: Bundle?) {
        setContentView(R.layout.activity_local_mv_cut_list)
        setCameraActivity()
    }

    override fun initView(bundle: Bundle?) {

    }
}
