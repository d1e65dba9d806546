package app.about;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talriza.chat.base.ui.BaseSwipeBackFragment;
import com.talriza.chat.webview.JsCallAndroid;
import com.talriza.chat.webview.WebViewInitializer;

import app.norvolin.ShareConfig;

/**
 * The "about us" page that SettingsFragment opens in its fragment container: the web page whose address the
 * server hands over as about_us_addr (ShareConfig.aboutUsAddr). With no address yet the page stays empty.
 */
public class AboutUsFragment extends BaseSwipeBackFragment {

    private WebView webView;

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Links of the page open inside this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The page calls the app's bridge as window.android, as the app's other H5 pages (WebViewActivity) do.
        WebViewInitializer.init(webView);
        webView.addJavascriptInterface(new JsCallAndroid(requireContext(), webView, this, -1), "android");
        if (!TextUtils.isEmpty(ShareConfig.aboutUsAddr)) {
            webView.loadUrl(ShareConfig.aboutUsAddr);
        }
        return attachToSwipeBack(webView);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public String getClsName() {
        return "AboutUsFragment";
    }
}
