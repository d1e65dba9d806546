package com.tn.incentives.web

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.webcache.FileCacheLoader
import app.webres.WebResourceInterceptor
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.incentives.IncentivesManager
import com.tn.incentives.bean.TaskData
import com.tn.module.main.api.IAppProvider
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import logging.Logger2

/**
 * The coins tab's H5 page: a WebView on the config's page (IncentivesManager.getHtmlUrl()), served from the
 * unpacked zip where it holds the files, with JsCallAndroid as `android` for the page's calls. loadUri
 * opens a deep link in it (an http(s) link itself, otherwise its "url" parameter); a link that
 * carries a share task (ddl_type 131) starts the task through the view model, and the task is
 * finished when the user comes back to the page. Back goes back in the page's own history first.
 * Links the app handles itself go through IAppProvider.shouldOverrideUrl.
 */
class IncentivesWebViewFragment : Fragment() {

    private var webView: WebView? = null
    private var pendingUri: Uri? = null
    private var shareTask: TaskData? = null

    private val viewModel: IncentivesWebViewViewModel by lazy {
        ViewModelProvider(this).get(IncentivesWebViewViewModel::class.java)
    }

    private val appProvider: IAppProvider? by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val web = WebView(requireContext())
        val htmlUrl = IncentivesManager.getHtmlUrl() ?: IncentivesManager.getBaseUrl()
        val pages = WebResourceInterceptor(requireContext(), listOf(FileCacheLoader(IncentivesManager.getTaskCacheDir(), htmlUrl)))
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return appProvider?.shouldOverrideUrl(view, url) == true
            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return pages.interceptRequest(request)
            }
        }
        appProvider?.getProvider(requireContext())?.let { web.addJavascriptInterface(it.createJsInterface(requireContext(), web, this, -1), "android") }
        webView = web
        web.loadUrl(htmlUrl)
        // A link that arrived before the view existed is opened now.
        pendingUri?.let {
            pendingUri = null
            loadUri(it)
        }
        return web
    }

    fun loadUri(uri: Uri?) {
        if (uri == null) return
        val web = webView
        if (web == null) {
            pendingUri = uri
            return
        }
        val url = if (uri.scheme == "http" || uri.scheme == "https") uri.toString() else uri.getQueryParameter("url")
        if (!url.isNullOrEmpty()) {
            web.loadUrl(url)
        }
        viewModel.checkToShowShareDialog(uri)?.let { flow ->
            viewLifecycleOwner.lifecycleScope.launch {
                flow.catch { Logger2.log(TAG, "share task not started: ${it.message}") }
                    .collect { task -> shareTask = task }
            }
        }
    }

    /** True when the page went back in its own history. */
    fun onBackPressedSupport(): Boolean {
        val web = webView ?: return false
        if (web.canGoBack()) {
            web.goBack()
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
        // Coming back from the share sheet finishes the started share task.
        shareTask?.let {
            shareTask = null
            viewModel.finishShareTask(it)
        }
    }

    override fun onPause() {
        webView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "IncentivesWebView"
    }
}
