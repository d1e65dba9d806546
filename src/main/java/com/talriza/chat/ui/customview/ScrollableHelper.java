/*
 * Reports whether the view supplied by a ScrollableContainer is scrolled to its top, and starts a
 * fling on it. Both operations dispatch on the view type: AdapterView or AbsListView, ScrollView,
 * RecyclerView, or WebView. The container has to be set through setCurrentScrollableContainer
 * before isAtTop, which throws when the view is null. fling silently does nothing for a null view
 * or any other type. The container is asked for its view on every call, so the view it returns may
 * change over time.
 */
package com.talriza.chat.ui.customview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class ScrollableHelper {
    /**
     * SDK level is captured once at construction and picks the fling call used for list views.
     */
    private int sdkVersion;
    private ScrollableContainer container;

    public ScrollableHelper() {
        sdkVersion = Build.VERSION.SDK_INT;
    }

    private View currentView() {
        return container == null ? null : container.getScrollableView();
    }

    private boolean isAdapterViewAtTop(AdapterView av) {
        if (av != null) {
            int pos = av.getFirstVisiblePosition();
            View view = av.getChildAt(0);
            // An adapter view with no children counts as at top. Otherwise the first position must
            // be 0 and the first child's top exactly 0, so a top padding or a partly scrolled
            // first row gives false.
            if ((view == null) || (pos == 0 && view.getTop() == 0)) {
                return true;
            }
        }
        return false;
    }

    private boolean isScrollViewAtTop(ScrollView sv) {
        return sv != null && sv.getScrollY() <= 0;
    }

    private boolean isRecyclerViewAtTop(RecyclerView rv) {
        if (rv != null) {
            // Only LinearLayoutManager and its subclasses are checked. Other layout managers give
            // false even when the list is empty, because the empty check sits inside this branch.
            if (rv.getLayoutManager() instanceof LinearLayoutManager) {
                int pos = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
                View view = rv.getChildAt(0);
                if ((view == null) || (pos == 0 && view.getTop() == 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isWebViewAtTop(WebView wb) {
        return wb != null && wb.getScrollY() <= 0;
    }

    public boolean isAtTop() {
        View view = currentView();
        Objects.requireNonNull(view, "You should call ScrollableHelper.setCurrentScrollableContainer() to set ScrollableContainer.");
        if (view instanceof AdapterView) {
            return isAdapterViewAtTop((AdapterView) view);
        }
        if (view instanceof ScrollView) {
            return isScrollViewAtTop((ScrollView) view);
        }
        if (view instanceof RecyclerView) {
            return isRecyclerViewAtTop((RecyclerView) view);
        }
        if (view instanceof WebView) {
            return isWebViewAtTop((WebView) view);
        }

        // Views of any other type end here with an IllegalStateException.
        throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
    }

    @SuppressLint("NewApi")
    public void fling(int velocityY, int offsetY, int offsetX) {
        View scrollableView = currentView();
        if (scrollableView instanceof AbsListView) {
            final AbsListView absListView = (AbsListView) scrollableView;
            // On API 21 and later, list views fling by velocity; older versions fall back to
            // smoothScrollBy with the two offset arguments.
            if (sdkVersion >= 21) {
                absListView.fling(velocityY);
            } else {
                absListView.smoothScrollBy(offsetY, offsetX);
            }
        } else if (scrollableView instanceof ScrollView) {
            final ScrollView scrollView = (ScrollView) scrollableView;
            scrollView.fling(velocityY);
        } else if (scrollableView instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView) scrollableView;
            // Horizontal velocity is 0, so the fling is vertical only, and its return value is
            // ignored.
            recyclerView.fling(0, velocityY);
        } else if (scrollableView instanceof WebView) {
            final WebView webView = (WebView) scrollableView;
            webView.flingScroll(0, velocityY);
        }
    }

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        this.container = scrollableContainer;
    }

    /**
     * Implementations supply the view that isAtTop and fling act on.
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }
}
