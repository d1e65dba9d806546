package com.talriza.chat.location.net

import com.talriza.chat.base.presenter.BasePresenter

/**
 * Presenter with an untyped view that only builds an HttpHolder when constructed.
 */
class LocationPresenter : BasePresenter<Any>() {
    private val httpHolder = HttpHolder()
}
