/*
 * Shows a full-size overlay with a Lottie animation and a tip line to guide the user through a
 * video gesture. Each call to setGuideType inflates the guide layout again with the animation and
 * background for that type, so it has to come before settips and startdragup. Any touch on the
 * overlay hides it and notifies the DismissListener, and the double-click guide also hides itself
 * 7.5 seconds after startdragup.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.talriza.chat.net.R;

public class GuideMaskingView extends FrameLayout {

    public static int TYPE_CLICK_VIDEO = 1;
    public static int TYPE_DOUBLE_CLICK_VIDEO = 2;
    public static int TYPE_SLIDE_UP = 0;

    public static int TYPE_CLICK_PAUSE_OR_PLAY = 3;

    private LottieAnimationView animationView;
    private TextView tipsView;
    private Context context;
    /**
     * Starts at 0, which is TYPE_SLIDE_UP, so the constructors inflate a guide for which no
     * animation branch matches.
     */
    private int guideType;

    public GuideMaskingView(@NonNull Context context) {
        super(context);
        this.context=context;
        inflateGuide(context,null);
    }


    private void inflateGuide(Context context, AttributeSet attrs){
        // Clearing first means each new type replaces the earlier layout instead of stacking on
        // top of it.
        removeAllViews();
        View  view=LayoutInflater.from(context).inflate(R.layout.guide,null);
        animationView=view.findViewById(R.id.lottie_animation);
        tipsView=view.findViewById(R.id.tv_lay_desc);
        animationView.bringToFront();
        if (guideType==TYPE_CLICK_VIDEO){
            animationView.setImageAssetsFolder("click_video_images/");
            animationView.setAnimation("animation_click_video.json");
            animationView.loop(true);
            view.setBackground(null);
        }else if (guideType==TYPE_DOUBLE_CLICK_VIDEO){
            animationView.setImageAssetsFolder("double_click_images/");
            animationView.setAnimation("double_click_like.json");
            animationView.loop(true);
            view.setBackgroundColor(getResources().getColor(R.color.maintab_fabview_color));
        }
        else if (guideType==TYPE_CLICK_PAUSE_OR_PLAY){
            animationView.setImageAssetsFolder("click_pause_or_play/");
            animationView.setAnimation("click_pause_or_play.json");
            animationView.loop(true);
            view.setBackgroundColor(getResources().getColor(R.color.maintab_fabview_color));
        }
        //拦截触摸事件，防止落到下层，触摸时隐藏引导。
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideGuide();
                return true;
            }
        });
        addView(view);
    }


    public void hideGuide(){
        // The visibility check makes the touch path and the delayed path notify the listener only
        // once per showing.
        if (getVisibility()== View.VISIBLE){
            setVisibility(GONE);
            animationView.clearAnimation();
            if (listener!=null){
                listener.dismiss();
            }
        }
    }

    public void setGuideType(int  type){
        this.guideType=type;
        // Views are replaced, so tip text set earlier is lost and must be set again after changing
        // the type.
        inflateGuide(context,null);
    }



    public void settips(String text){
        tipsView.setText(text);
        invalidate();
    }

    /**
     * Plays whatever animation the current type loaded; for the slide-up type none was set.
     */
    public void startdragup(){
        animationView.playAnimation();
        if (guideType==TYPE_DOUBLE_CLICK_VIDEO) {
            //延时自动隐藏
            animationView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideGuide();
                }
            },7500);
        }
    }





    private DismissListener listener;

    public void setListener(DismissListener listener){
        this.listener=listener;
    }


    public interface DismissListener{
        void dismiss();
    }



    public GuideMaskingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        inflateGuide(context,attrs);
    }

    public GuideMaskingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        inflateGuide(context,attrs);
    }
}
