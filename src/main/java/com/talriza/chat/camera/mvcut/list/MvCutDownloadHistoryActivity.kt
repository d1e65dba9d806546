/*
 * Shows the downloaded MV cut history as a screen with a toolbar around one MvCutDownloadFragment.
 * start launches it with no extras. initArguments sets the layout, and initData then finds the
 * toolbar in that layout, sets the title and back action, and adds the fragment.
 */
package com.talriza.chat.camera.mvcut.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tn.lib.view.ToolBar
import com.talriza.chat.R
import app.base.page.BaseActivity

class MvCutDownloadHistoryActivity : BaseActivity() {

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
            context.startActivity(Intent(context, MvCutDownloadHistoryActivity::class.java))
        }
    }

    private fun showListFragment() {
        // The tag is MvCutListFragment's class name, even though the fragment added here is
        // MvCutDownloadFragment.
        val fragmentTag = MvCutListFragment::class.java.simpleName
        // When the activity is recreated, the restored fragment is found under this tag, so a
        // second copy is not added.
        if (supportFragmentManager.findFragmentByTag(fragmentTag) == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.fragment_container, MvCutDownloadFragment.createInstance(),
                fragmentTag)
            transaction.commit()
        }
    }


    override fun initData(bundle: Bundle?) {
        // This relies on the layout already set in initArguments, otherwise findViewById finds no
        // toolbar.
        toolbar = findViewById(R.id.toolbar_top)
        toolbar.setTitleText(resources.getString(R.string.mv_cut_downloaded))
        toolbar.setIvBackOnClickListener {
            onBackPressed()
        }
        showListFragment()
    }

    override fun initArguments(bundle: Bundle?) {
        setContentView(R.layout.activity_mv_cut_download_history)
        setCameraActivity()
    }

    override fun initView(bundle: Bundle?) {

    }
}
