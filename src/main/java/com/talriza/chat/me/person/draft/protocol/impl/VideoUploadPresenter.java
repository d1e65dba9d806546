package com.talriza.chat.me.person.draft.protocol.impl;

import com.talriza.chat.base.presenter.BasePresenter;

/**
 * The presenter of the drafts/upload page (VideoUploadActivity). The page reads its drafts and upload state through
 * the upload managers itself, so the presenter only holds the attached view.
 */
public class VideoUploadPresenter extends BasePresenter<Object> {
}
