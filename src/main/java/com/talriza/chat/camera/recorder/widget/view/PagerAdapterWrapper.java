/*
 * Wraps another PagerAdapter and passes each overridden call, from page creation and removal to
 * counts, titles, widths and saved state, to it unchanged, so a subclass can override only the
 * calls it changes. The protected constructor limits creation to subclasses and this package.
 */
package com.talriza.chat.camera.recorder.widget.view;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class PagerAdapterWrapper extends PagerAdapter{

    private final PagerAdapter delegate;

    /**
     * The delegate must not be null, as every forwarded call uses it.
     */
    protected PagerAdapterWrapper(PagerAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object o) {
        delegate.destroyItem(viewGroup, i, o);
    }

    @Override
    public void finishUpdate(ViewGroup viewGroup) {
        delegate.finishUpdate(viewGroup);
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public int getItemPosition(Object o) {
        return delegate.getItemPosition(o);
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return delegate.getPageTitle(i);
    }

    @Override
    public float getPageWidth(int position) {
        return delegate.getPageWidth(position);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        return delegate.instantiateItem(viewGroup, i);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return delegate.isViewFromObject(view, o);
    }

    /**
     * Observers attach to the wrapped adapter, so its own notifyDataSetChanged reaches whoever
     * registered through the wrapper.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        delegate.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        delegate.restoreState(parcelable, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return delegate.saveState();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        delegate.setPrimaryItem(container, position, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        delegate.startUpdate(container);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }

    /**
     * Returns the adapter given to the constructor; calls made on it directly skip any override a
     * subclass adds.
     */
    public PagerAdapter getDelegate() {
        return delegate;
    }
}
