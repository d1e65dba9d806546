/*
 * Adds nothing to BasePresenter; its view type is plain Object.
 */
package com.talriza.chat.presenter;

public class HomeListPresenter extends BasePresenter<Object>{
}
