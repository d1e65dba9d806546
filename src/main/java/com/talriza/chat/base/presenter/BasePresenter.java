/*
 * Base presenter that holds its view weakly, logs create and destroy lifecycle events, and gives
 * subclasses an onDestroyed hook. attachView must come before getView can return a view;
 * detachView, or garbage collection of the view, makes getView return null again.
 */
package com.talriza.chat.base.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.talriza.chat.base.log.LogUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import lifecycle.AppLifecycleObserver;

public abstract class BasePresenter<T> implements AppLifecycleObserver {
    protected Reference<T> viewRef;
    /**
     * Logs use the BasePresenter name until attachView switches the tag to the concrete subclass
     * name.
     */
    private String tag = BasePresenter.class.getSimpleName();

    @Override
    public void onLifecycleChanged(LifecycleOwner owner, Lifecycle.Event event) {

    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        LogUtils.infoWithTag(tag, "onCreate");
    }

    public void attachView(T view) {
        this.viewRef = new WeakReference<>(view);
        tag = getClass().getSimpleName();
    }

    /**
     * Clears the reference to the attached view.
     */
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /**
     * Does not detach the view; subclasses clean up in onDestroyed.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        LogUtils.infoWithTag(tag, "onDestroy");

        onDestroyed();
    }

    /**
     * 子类实现，用于在onDestroy时主动回调
     */
    protected void onDestroyed() {
    }

    protected T getView() {
        return viewRef == null ? null : viewRef.get();
    }

    protected boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

}
