/*
 * Serves a fixed list of prebuilt views as ViewPager pages. Each page object is the view itself,
 * added on instantiate and removed on destroy, and isViewFromObject matches by identity.
 */
package app.sticker5;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.talriza.chat.R;

import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {
    private List<View> views;
    private int padding;

    public StickerPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The same view object comes back each time its page is instantiated, so destroyItem must
        // remove it before it is added again.
        View childView = views.get(position);
        childView.setLayoutParams(params);

        // Recomputed from x35 on every instantiate. It replaces the view's left and right padding
        // and sets top and bottom to 0.
        padding = (int) childView.getResources().getDimension(R.dimen.x35);
        childView.setPadding(padding, 0, padding, 0);
        viewGroup.addView(childView);
        return childView;
    }

    @Override
    public void destroyItem(ViewGroup container,int position,Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view,Object object) {
        return view == object;
    }
}
