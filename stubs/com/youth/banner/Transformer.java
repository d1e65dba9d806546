// Stand-in for youth Banner 1.4 (its API is not served): page transition animations for the banner.
package com.youth.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class Transformer {
    /** The plain slide of ViewPager. */
    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;
    /** Pages fade while they slide. */
    public static final Class<? extends ViewPager.PageTransformer> Accordion = FadeTransformer.class;

    private Transformer() {
    }

    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
        }
    }

    public static class FadeTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            float abs = Math.min(1f, Math.abs(position));
            page.setAlpha(1f - abs * 0.5f);
        }
    }
}
