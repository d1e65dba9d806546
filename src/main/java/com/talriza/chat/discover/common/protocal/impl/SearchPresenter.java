package com.talriza.chat.discover.common.protocal.impl;

import com.talriza.chat.base.presenter.BasePresenter;

import app.callback5.BannerListener;

/**
 * The presenter of the explore page (SearchFragment) and HomeSearchActivity. Their banners, boards
 * and categories come through their view models, so it only holds the attached BannerListener.
 */
public class SearchPresenter extends BasePresenter<BannerListener> {
}
