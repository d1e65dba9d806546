/*
 * Hosts a native ad's views inside an inflated NativeAdLayout. getContainer must run first,
 * because it sets nativeAdLayout. addContentView fills that layout and createChoicesView passes it
 * to AdOptionsView; destroy clears it again.
 */
package com.tornetra.fblibrary.excuter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.tornetra.common.base.BaseNativeViewHolder;
import com.tornetra.common.bean.TAdNativeInfo;

import resources.Layouts;

public class NativeAdViewHolder extends BaseNativeViewHolder {

    private MediaView mediaView;

    private NativeAdLayout nativeAdLayout;

    @Override
    public void addContentView(View contentView) {
        // Replaces any earlier content so the layout holds one view, and does nothing until
        // getContainer has run.
        if (nativeAdLayout != null) {
            nativeAdLayout.removeAllViews();
            nativeAdLayout.addView(contentView);
        }
    }

    @Override
    protected View createMediaView(Context context, TAdNativeInfo nativeInfo) {
        mediaView = new MediaView(context);
        return mediaView;
    }

    @Override
    protected View createChoicesView(Context context, TAdNativeInfo nativeInfo) {
        LinearLayout choicesContainer = new LinearLayout(context);
        // Unwraps the SDK ad from its wrapper. NativeAd and NativeBannerAd both extend
        // NativeAdBase, so the cast works for either.
        NativeAdBase nativeAd = (NativeAdBase) nativeInfo.getNativeAdWrapper().getNativeAd();
        choicesContainer.addView(new AdOptionsView(context, nativeAd, nativeAdLayout), 0);
        return choicesContainer;
    }

    @Override
    protected View createIconView(Context context) {
        // Creates a new MediaView on each call and keeps no reference to it, so destroy does not
        // release it.
        return new MediaView(context);
    }

    @Override
    public void setIconDrawable(Drawable drawable) {

    }

    @Override
    public void destroy() {
        super.destroy();
        if (null != mediaView) {
            mediaView.destroy();
            mediaView = null;
        }

        if (null != nativeAdLayout) {
            nativeAdLayout.removeAllViews();
            nativeAdLayout = null;
        }
    }

    @Override
    public View getContainer(TAdNativeInfo nativeInfo, ViewGroup container) {
        // The inflated root is cast to NativeAdLayout, so the layout's root must be one.
        // attachToRoot is false, so the caller adds it to container.
        nativeAdLayout = (NativeAdLayout) LayoutInflater.from(container.getContext().getApplicationContext()).inflate(Layouts.fb_native_ad_view, container, false);
        return nativeAdLayout;
    }

}
