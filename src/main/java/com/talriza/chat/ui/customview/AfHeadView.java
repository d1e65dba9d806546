/*
 * Shows a circular avatar with an optional VIP badge pinned to its bottom-right corner. The avatar
 * and badge views come from layout_headview, inflated in onFinishInflate, so they exist only once
 * this view has been inflated from XML. setBorder and clearDrawable skip missing children, but
 * setvip needs the badge to be present. setvip sizes the badge either from this view's layout
 * height or from a fixed dp size, depending on the style constant.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.talriza.chat.R;

import app.util2.AndroidUtils;

public class AfHeadView  extends RelativeLayout {

    private CircleImageView headImage;
    private ImageView vipBadge;
    private int vipType;
    private Context context;
    private RelativeLayout.LayoutParams badgeLayoutParams;
    private int vipStyle = 0;
    /**
     * These are the style values for setvip. TYPE_VIDEO_DETAIL is never assigned here, so it holds
     * 0, the same as vipStyle's initial value.
     */
    public static int TYPE_VIDEO_COMMENT = 1;
    public static int TYPE_PROFILE = 2;
    public static int TYPE_POPULAR = 3;
    public static int TYPE_FOLLOW = 4;
    public static int TYPE_VIDEO_DETAIL;

    public AfHeadView(Context context) {
        // Every constructor passes the context returned by AndroidUtils.getAppContext to the
        // superclass and keeps that context for inflation.
        super(AndroidUtils.getAppContext(context));
        this.context = AndroidUtils.getAppContext(context);
    }

    private void initViews() {
        // The layout is inflated without a parent and then added, so this RelativeLayout supplies
        // the child's layout params instead of the root attributes of the layout file.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_headview,null);
        headImage = view.findViewById(R.id.acv_avatar);
        vipBadge = view.findViewById(R.id.iv_vip_badge);
        addView(view);
    }

    public void clearDrawable(){
        if (headImage!=null) {
            headImage.setImageDrawable(null);
        }
        if (vipBadge!=null){
            vipBadge.setImageDrawable(null);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setBorder(int color, float width){
        if (headImage!=null){
            // color is a color resource id. A value of 0 or below keeps the current border color,
            // but the width is still applied after conversion from dp to pixels.
            if (color>0) {
                headImage.setBorderColor(ContextCompat.getColor(getContext(), color));
            }
            headImage.setBorderWidth(AndroidUtils.dpToPx(getContext(), width));
            invalidate();
        }
    }

    public void setvip(int flag,int style){
        vipType = flag;
        vipStyle = style;
        if (vipType ==1){
            vipBadge.setVisibility(VISIBLE);
            // These sizes need getLayoutParams() set with a pixel height: 182px gives 182 / 3.64 =
            // 50px, while MATCH_PARENT or WRAP_CONTENT give 0. TYPE_PROFILE is tested before
            // TYPE_VIDEO_DETAIL. A style that matches no branch shows the badge with its existing
            // params.
            if (vipStyle == TYPE_PROFILE){
                int size = (int) (getLayoutParams().height / 3.64);
                badgeLayoutParams = new RelativeLayout.LayoutParams(size,size);
                badgeLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
                badgeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
                vipBadge.setLayoutParams(badgeLayoutParams);
            }else if (vipStyle == TYPE_VIDEO_DETAIL){
                int size = (int) (getLayoutParams().height / 3.64);
                badgeLayoutParams = new RelativeLayout.LayoutParams(size,size);
                badgeLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
                badgeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
                vipBadge.setLayoutParams(badgeLayoutParams);
            }else if (vipStyle == TYPE_VIDEO_COMMENT){
                // The comment style uses a third of the height, so 90px gives a 30px badge.
                int size = getLayoutParams().height / 3;
                badgeLayoutParams = new RelativeLayout.LayoutParams(size,size);
                badgeLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
                badgeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
                vipBadge.setLayoutParams(badgeLayoutParams);
            } else if (vipStyle == TYPE_POPULAR){
                // The fixed sizes of 11dp here and 15dp below are converted to whole pixels and
                // ignore the view's height.
                int size = AndroidUtils.dpToPxInt(getContext(),11);
                badgeLayoutParams = new RelativeLayout.LayoutParams(size,size);
                badgeLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
                badgeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
                vipBadge.setLayoutParams(badgeLayoutParams);
            } else if (vipStyle == TYPE_FOLLOW){
                int size = AndroidUtils.dpToPxInt(getContext(),15);
                badgeLayoutParams = new RelativeLayout.LayoutParams(size,size);
                badgeLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
                badgeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
                vipBadge.setLayoutParams(badgeLayoutParams);
            }
            invalidate();
        }else {
            // Any flag other than 1 hides the badge and frees its space; vipType and vipStyle are
            // still stored.
            vipBadge.setVisibility(GONE);
        }
    }

    public AfHeadView(Context context, AttributeSet attrs) {
        super(AndroidUtils.getAppContext(context), attrs);
        this.context = AndroidUtils.getAppContext(context);
    }

    public AfHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(AndroidUtils.getAppContext(context), attrs, defStyleAttr);
        this.context = AndroidUtils.getAppContext(context);
    }

    public ImageView getFlagView() {
        return vipBadge;
    }

    public ImageView getHeadView() {
        return headImage;
    }

}
