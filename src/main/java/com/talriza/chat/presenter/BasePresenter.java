/*
 * Keeps a presenter's view behind a weak reference and logs create and destroy events under the
 * subclass's simple name. Subclasses call attachView, then guard each view call with
 * isViewAttached before getView. onDestroy runs the onRelease hook but leaves the reference in
 * place; clearing it is detachView's job.
 */
package com.talriza.chat.presenter;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import com.talriza.chat.utils.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<T> implements IPresenter{
    protected Reference<T> viewRef;
    private String presenterName="BasePresenter";
    public void attachView(T view){
        // Weak, so a view that is otherwise unreachable can be collected, after which getView
        // yields null.
        viewRef=new WeakReference<>(view);
        presenterName=getClass().getSimpleName();
    }

    public void detachView(){
        if(null!=viewRef){
            viewRef.clear();
            viewRef=null;
        }
    }

    protected boolean isViewAttached(){
        return viewRef!=null&&viewRef.get()!=null;
    }

    protected T getView(){
        return viewRef==null?null:viewRef.get();
    }


    @Override
    public void onDestroy(LifecycleOwner owner){
        Logger.d(presenterName,"onDestroy");
        onRelease();
    }

    @Override
    public void onCreate(LifecycleOwner owner){
        Logger.d(presenterName,"onCreate");
    }

    @Override
    public void onLifecycleChanged(LifecycleOwner owner, Lifecycle.Event event){
    }

    protected void onRelease(){

    }
}
