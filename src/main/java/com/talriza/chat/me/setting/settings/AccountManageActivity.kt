/*
 * Shows the account management screen: one tappable entry opens WebViewActivity on a logout-tip
 * page, and a toolbar carries the account management title with a back icon that behaves like the
 * system back key. The page address is passed under the extra key bannerhtmlurl, and
 * HostUrls.isRelease decides which of the two addresses is sent.
 */
package com.talriza.chat.me.setting.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.base.page.BaseActivity
import com.tn.lib.view.ToolBar
import com.talriza.chat.R
import com.talriza.chat.ui.activity.WebViewActivity
import app.hosts.HostUrls

class AccountManageActivity : BaseActivity() {
    override fun shouldTranslucentStatus(): Boolean {
        return false
    }

    override fun initArguments(bundle: Bundle?) {
        // The views that initData looks up by id come from the layout set here.
        setContentView(R.layout.account_manage_layout)
        setTranslucentStatus(false, true)
    }

    override fun initView(bundle: Bundle?) {
    }

    override fun initData(bundle: Bundle?) {
        findViewById<View>(R.id.account_manage_layout_openAccountTipPage).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            if (!HostUrls.isRelease){
                intent.putExtra("bannerhtmlurl", "https://prod-h5.example/app-logout/logTip")
            }else {
                intent.putExtra(
                    "bannerhtmlurl",
                    "https://test-h5.example/app-logout/logTip"
                )
            }
            startActivity(intent)
        }

        val toolBar = findViewById<ToolBar>(R.id.account_manage_layout_toolBar)
        toolBar.setTitleText(R.string.me_account_manage)
        toolBar.setIvBackOnClickListener { onBackPressed() }
    }
}
