// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): builds the views of a native ad (content, media, choices, icon) inside a
// container.
package com.tornetra.common.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tornetra.common.bean.TAdNativeInfo;

public abstract class BaseNativeViewHolder {
    protected View mContentView;
    protected ImageView mIconView;
    private View iconView;

    public void addContentView(View contentView) {
        this.mContentView = contentView;
    }

    protected abstract View createMediaView(Context context, TAdNativeInfo nativeInfo);

    protected abstract View createChoicesView(Context context, TAdNativeInfo nativeInfo);

    protected View createIconView(Context context) {
        mIconView = new ImageView(context);
        return mIconView;
    }

    /** The icon view, created on first use. */
    public View getIconView(Context context) {
        if (iconView == null) {
            iconView = createIconView(context);
        }
        return iconView;
    }

    public void setIconDrawable(Drawable drawable) {
        if (mIconView != null) {
            mIconView.setImageDrawable(drawable);
        }
    }

    /** Puts the content view in a frame inside container. */
    public View getContainer(TAdNativeInfo nativeInfo, ViewGroup container) {
        FrameLayout frame = new FrameLayout(container.getContext());
        if (mContentView != null) {
            frame.addView(mContentView);
        }
        return frame;
    }

    public void destroy() {
        mContentView = null;
        mIconView = null;
        iconView = null;
    }
}
